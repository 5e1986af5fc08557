// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a score read from the scoreboard.
package net.minecraft.world.scores;

public interface ReadOnlyScoreInfo {
    int value();
}
