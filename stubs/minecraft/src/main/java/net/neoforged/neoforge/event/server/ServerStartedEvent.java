// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: posted once the server is running.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public final class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
