// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: registry lookups given to saved data.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
