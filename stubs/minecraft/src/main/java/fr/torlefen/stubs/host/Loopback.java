// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the host's in-memory network: every address reaches the one in-JVM server while it runs.
package fr.torlefen.stubs.host;

import net.minecraft.server.MinecraftServer;

public final class Loopback {
    private static volatile MinecraftServer server;

    private Loopback() {
    }

    /** The running server, or null when none listens. */
    public static MinecraftServer server() {
        MinecraftServer current = server;
        return current != null && current.isRunning() ? current : null;
    }

    static void listen(MinecraftServer value) {
        server = value;
    }
}
