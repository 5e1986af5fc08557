// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the state carried by a server transfer (unused by the host).
package net.minecraft.client.multiplayer;

public record TransferState() {
}
