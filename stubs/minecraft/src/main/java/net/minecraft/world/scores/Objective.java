// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a scoreboard objective.
package net.minecraft.world.scores;

public final class Objective {
    private final String name;

    public Objective(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
