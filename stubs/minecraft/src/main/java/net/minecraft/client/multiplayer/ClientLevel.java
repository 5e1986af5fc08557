// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the level as the client sees it.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final Scoreboard scoreboard = new Scoreboard();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}
