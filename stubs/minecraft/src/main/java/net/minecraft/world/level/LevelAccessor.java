// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: read access to a level's blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    BlockState getBlockState(BlockPos pos);

    boolean isClientSide();
}
