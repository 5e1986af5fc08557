// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: writes a value to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
