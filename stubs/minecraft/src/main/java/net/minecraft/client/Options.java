// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the client's options (none are read by the mod).
package net.minecraft.client;

public final class Options {
    /** Host: the language the client runs in. */
    public String languageCode = "fr_fr";
}
