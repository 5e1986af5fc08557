// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: either end of a game connection, as NeoForge's network sees it.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.resources.ResourceLocation;

public interface ICommonPacketListener {
    /** Host: whether both ends registered this payload. */
    boolean hasChannel(ResourceLocation id);
}
