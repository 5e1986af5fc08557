// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: something the narrator can read.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
