// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a registry of game objects by id.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** The element's id, or null when it is not registered. */
    ResourceLocation getKey(T value);

    /** The element, or null when the id is unknown. */
    T get(ResourceLocation id);

    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();
}
