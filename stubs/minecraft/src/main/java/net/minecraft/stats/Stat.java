// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: one counted statistic.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
    public T getValue() {
        return value;
    }
}
