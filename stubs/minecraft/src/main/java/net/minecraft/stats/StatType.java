// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a family of statistics.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public final class StatType<T> {
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public Stat<T> get(T value) {
        return stats.computeIfAbsent(value, key -> new Stat<>(this, key));
    }
}
