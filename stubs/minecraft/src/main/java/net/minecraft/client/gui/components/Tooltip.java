// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a widget's tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** Host: the tooltip's text. */
    public Component message() {
        return message;
    }
}
