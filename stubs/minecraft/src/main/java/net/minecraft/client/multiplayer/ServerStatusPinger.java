// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: pings servers over the host's in-memory network; answers come on a later tick().
package net.minecraft.client.multiplayer;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import fr.torlefen.stubs.host.Loopback;

import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.MinecraftServer;

public class ServerStatusPinger {
    private final List<Ping> connections = new ArrayList<>();

    private record Ping(ServerData data, Runnable onPersistentDataChange, Runnable onPingComplete) {
    }

    /** Opens the connection; the server answers on the next tick(), or never when none runs. */
    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onPingComplete) throws UnknownHostException {
        ServerAddress address = ServerAddress.parseString(data.ip);
        if (address.host().isEmpty()) {
            throw new UnknownHostException(data.ip);
        }
        synchronized (connections) {
            connections.add(new Ping(data, onPersistentDataChange, onPingComplete));
        }
    }

    public void tick() {
        List<Ping> open;
        synchronized (connections) {
            open = List.copyOf(connections);
            connections.clear();
        }
        MinecraftServer server = Loopback.server();
        for (Ping ping : open) {
            if (server == null) {
                continue;
            }
            ping.data().players = new ServerStatus.Players(server.getMaxPlayers(), server.getPlayerCount(), List.of());
            ping.data().motd = Component.literal("A Minecraft Server");
            ping.onPersistentDataChange().run();
            ping.onPingComplete().run();
        }
    }

    /** Drops every open connection. */
    public void removeAll() {
        synchronized (connections) {
            connections.clear();
        }
    }
}
