// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the game's title screen (the mod replaces it).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    protected void init() {
        // Only Options and Quit exist; the real title screen also offers Singleplayer, Multiplayer
        // and more.
        addRenderableWidget(Button.builder(Component.literal("Options…"), button -> minecraft.setScreen(new OptionsScreen(this, minecraft.options)))
                .bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quitter le jeu"), button -> minecraft.stop())
                .bounds(width / 2 - 100, height / 4 + 96, 200, 20).build());
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
