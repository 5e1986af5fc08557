// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the client's end of the in-memory connection to the server.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener implements ICommonPacketListener {
    private final Minecraft minecraft;
    private final Set<ResourceLocation> channels;
    private ServerGamePacketListenerImpl server;
    private volatile boolean open = true;

    public ClientPacketListener(Minecraft minecraft, Set<ResourceLocation> channels) {
        this.minecraft = minecraft;
        this.channels = Set.copyOf(channels);
    }

    /** Host: ties this end to the server's end. */
    public void bind(ServerGamePacketListenerImpl server) {
        this.server = server;
    }

    /** Host: the server's end. */
    public ServerGamePacketListenerImpl server() {
        return server;
    }

    /** Host: a packet from the server, handled on the client's thread. */
    public void enqueue(Runnable packet) {
        minecraft.execute(() -> {
            if (open) {
                packet.run();
            }
        });
    }

    /** Sends a payload: encoded here, decoded and handled on the server's thread. */
    public void sendPayload(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        byte[] bytes = NetworkRegistry.encode(payload, true);
        server.receivePayload(id, bytes);
    }

    /** Host: a payload from the server (already on the client's thread). */
    public void receivePayload(ResourceLocation id, byte[] bytes) {
        NetworkRegistry.receive(id, bytes, new IPayloadContext() {
            @Override
            public Player player() {
                return minecraft.player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                return CompletableFuture.runAsync(work, minecraft::execute);
            }

            @Override
            public void reply(CustomPacketPayload payload) {
                sendPayload(payload);
            }
        });
    }

    /** Host: sends "/command" (given without the slash). */
    public void sendCommand(String command) {
        server.receive(() -> server.handleChatCommand(command));
    }

    /** Host: sends a chat line. */
    public void sendChat(String text) {
        server.receive(() -> server.handleChat(text));
    }

    /** Host: a system or chat message. */
    public void receiveMessage(Component message, boolean actionBar) {
        minecraft.addMessage(message, actionBar);
    }

    /** Host: a sound or particles shown to this client. */
    public void receiveEffect(String line) {
        minecraft.addLog(line);
    }

    /** Host: the server moved the player. */
    public void receivePosition(double x, double y, double z) {
        if (minecraft.player != null) {
            minecraft.player.setPos(x, y, z);
        }
        minecraft.addLog(String.format(java.util.Locale.ROOT, "[position] %.1f %.1f %.1f", x, y, z));
    }

    /** Host: the tab list: each player's tab-list name, or plain name. */
    public List<String> tabList() {
        return server.player.server.getPlayerList().getPlayers().stream()
                .map(player -> player.getTabListDisplayName() != null ? player.getTabListDisplayName().getString()
                        : player.getGameProfile().getName()).toList();
    }

    /** Host: the connection is closed. */
    public void close() {
        open = false;
        if (server != null) {
            server.close();
        }
    }

    @Override
    public boolean hasChannel(ResourceLocation id) {
        return channels.contains(id);
    }
}
