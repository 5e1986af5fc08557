// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: tells why a connection failed or ended.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Retour au menu"), button -> minecraft.setScreen(parent))
                .bounds(width / 2 - 100, height / 2 + 20, 200, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 30, 0xAAAAAA);
        // The reason is drawn on one line here, while Minecraft wraps a long reason over several
        // lines.
        graphics.drawCenteredString(font, reason, width / 2, height / 2 - 10, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
