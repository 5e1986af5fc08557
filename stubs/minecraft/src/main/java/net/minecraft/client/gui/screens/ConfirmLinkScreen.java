// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: asks before opening a link; Oui opens it in the browser, Non goes back.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final String url;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        super(Component.literal("Voulez-vous ouvrir ce lien ?"));
        this.callback = callback;
        // trusted is ignored here, so the warning line is always drawn, while Minecraft leaves
        // that warning off for a trusted link.
        this.url = url;
    }

    /** A button action that asks, then opens the link (Oui) or returns to lastScreen. */
    public static Button.OnPress confirmLink(Screen lastScreen, String url) {
        return button -> {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.setScreen(new ConfirmLinkScreen(open -> {
                if (open) {
                    minecraft.openUri(url);
                }
                minecraft.setScreen(lastScreen);
            }, url, true));
        };
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Oui"), button -> callback.accept(true))
                .bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Non"), button -> callback.accept(false))
                .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
        graphics.drawCenteredString(font, url, width / 2, 90, 0xFFFFFF);
        graphics.drawCenteredString(font, "N’ouvrez jamais un lien venant d’une personne en qui vous n’avez pas confiance !", width / 2, 110, 0xFF5555);
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }
}
