// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: posted when the server begins to stop.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public final class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
