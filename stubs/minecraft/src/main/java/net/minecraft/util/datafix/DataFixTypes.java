// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the kinds of saved data that data fixers upgrade.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, CHUNK, SAVED_DATA_COMMAND_STORAGE
}
