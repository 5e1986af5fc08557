// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the game menu opened with Escape in game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Menu du jeu"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) {
            return;
        }
        // Only three buttons exist here; the real game menu also offers Advancements, Statistics,
        // Open to LAN and others.
        addRenderableWidget(Button.builder(Component.literal("Retour au jeu"), button -> minecraft.setScreen(null))
                .bounds(width / 2 - 102, height / 4 + 24, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options…"), button -> minecraft.setScreen(new OptionsScreen(this, minecraft.options)))
                .bounds(width / 2 - 102, height / 4 + 96, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Déconnexion"), button -> {
            minecraft.disconnect();
            minecraft.setScreen(new TitleScreen());
        }).bounds(width / 2 - 102, height / 4 + 120, 204, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 40, 0xFFFFFF);
    }
}
