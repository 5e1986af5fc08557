// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: reads a value from a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
