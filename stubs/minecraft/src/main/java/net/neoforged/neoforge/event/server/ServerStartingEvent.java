// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: posted before the server accepts players.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public final class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
