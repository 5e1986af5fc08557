// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the mod-bus event in which mods add HUD layers.
package net.neoforged.neoforge.client.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final LayeredDraw hud;
    private final Set<ResourceLocation> ids = new HashSet<>();

    public RegisterGuiLayersEvent(LayeredDraw hud) {
        this.hud = hud;
    }

    /**
     * The id is only checked for duplicates and then dropped. NeoForge keeps it so that other
     * layers can be registered above or below it.
     */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        claim(id);
        hud.add(layer);
    }

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        claim(id);
        hud.addFirst(layer);
    }

    private void claim(ResourceLocation id) {
        if (!ids.add(id)) {
            throw new IllegalArgumentException("Layer already registered: " + id);
        }
    }
}
