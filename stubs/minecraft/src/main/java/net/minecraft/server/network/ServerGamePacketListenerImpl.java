// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the server's end of a player's in-memory connection.
package net.minecraft.server.network;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl implements ICommonPacketListener {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final ClientPacketListener client;
    private final Set<ResourceLocation> channels;
    private volatile boolean open = true;

    /** channels are the payloads that both ends registered. */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, ClientPacketListener client,
            Set<ResourceLocation> channels) {
        this.server = server;
        this.player = player;
        this.client = client;
        this.channels = Set.copyOf(channels);
    }

    /** Host: the client's end. */
    public ClientPacketListener client() {
        return client;
    }

    /** Host: sends a packet; it is handled on the client's thread. */
    public void send(Runnable packet) {
        if (open) {
            client.enqueue(packet);
        }
    }

    /** Sends a payload: encoded here, decoded and handled on the client's thread. */
    public void sendPayload(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        byte[] bytes = NetworkRegistry.encode(payload, false);
        send(() -> client.receivePayload(id, bytes));
    }

    /** Host: a payload from the client, decoded and handled on the server's thread. */
    public void receivePayload(ResourceLocation id, byte[] bytes) {
        receive(() -> NetworkRegistry.receive(id, bytes, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                return CompletableFuture.runAsync(work, server::execute);
            }

            @Override
            public void reply(CustomPacketPayload payload) {
                sendPayload(payload);
            }
        }));
    }

    /** Host: a packet from the client, handled on the server's thread. */
    public void receive(Runnable packet) {
        server.execute(() -> {
            if (open) {
                packet.run();
            }
        });
    }

    /** Host: the client typed a command (without the slash). */
    public void handleChatCommand(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Host: the client sent a chat line; everyone sees it after the sender's display name. */
    public void handleChat(String text) {
        server.getPlayerList().broadcastSystemMessage(Component.literal("<").append(player.getDisplayName()).append("> " + text), false);
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean hasChannel(ResourceLocation id) {
        return channels.contains(id);
    }
}
