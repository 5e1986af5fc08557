// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a level (dimension) of the world.
package net.minecraft.world.level;

import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelAccessor {
    public abstract Scoreboard getScoreboard();
}
