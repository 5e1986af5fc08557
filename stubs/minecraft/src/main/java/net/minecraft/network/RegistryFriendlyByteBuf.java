// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the payload buffer that also gives registry access.
package net.minecraft.network;

import net.minecraft.core.HolderLookup;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final HolderLookup.Provider registries;

    public RegistryFriendlyByteBuf(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public RegistryFriendlyByteBuf(byte[] content, HolderLookup.Provider registries) {
        super(content);
        this.registries = registries;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }
}
