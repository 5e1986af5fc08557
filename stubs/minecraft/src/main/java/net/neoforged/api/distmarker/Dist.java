// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the physical side.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
