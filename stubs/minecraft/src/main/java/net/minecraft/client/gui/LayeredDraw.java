// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the HUD: layers drawn in order over the game.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    /** Host: puts a layer below all others. */
    public LayeredDraw addFirst(Layer layer) {
        layers.addFirst(layer);
        return this;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) {
            graphics.pose().pushPose();
            layer.render(graphics, deltaTracker);
            graphics.pose().popPose();
        }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
