// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: what a payload handler knows: the player and the receiving side's thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sender; on the client the local player. */
    Player player();

    /** Runs the work on the receiving side's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable work);

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);
}
