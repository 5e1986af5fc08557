// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: what can hold a score.
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();
}
