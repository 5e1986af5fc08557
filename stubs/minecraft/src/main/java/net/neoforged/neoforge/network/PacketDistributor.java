// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: sends payloads to the server or to players.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client, over its connection. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send a payload to the server without a connection");
        }
        connection.sendPayload(payload);
        for (CustomPacketPayload other : payloads) {
            connection.sendPayload(other);
        }
    }

    /** From the server, to one player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.sendPayload(payload);
        for (CustomPacketPayload other : payloads) {
            player.connection.sendPayload(other);
        }
    }
}
