// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a mod's network payload and its type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
