// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
