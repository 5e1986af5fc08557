// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a place inside the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");

    public String getId() {
        return id;
    }
}
