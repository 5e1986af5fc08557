// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the position of a 16x16 chunk.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
