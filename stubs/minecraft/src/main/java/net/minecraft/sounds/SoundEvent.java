// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a sound by id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    public ResourceLocation getLocation() {
        return location;
    }
}
