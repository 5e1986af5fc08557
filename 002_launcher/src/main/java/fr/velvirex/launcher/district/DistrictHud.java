/*
 * Client overlay of the district. On the pause screen it adds a bell, which asks the server for
 * the events page, and a help button, which opens DistrictHelpScreen. The view that answers the
 * bell is claimed by receive and its lines are drawn by a HUD layer for SHOWN_MILLIS. The menu's
 * own requests also leave through here, with sendMenu, and text draws one line cut to a width for
 * the menu screens.
 */
package fr.velvirex.launcher.district;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Cloche des événements, accès à l’aide et affichage de leurs réponses à l’écran. */
final class DistrictHud {
    /**
     * How long the bell's answer stays on the HUD after it arrives.
     */
    static final long SHOWN_MILLIS = 8_000L;

    /**
     * Page that the bell asked for and whose view has not arrived yet, or null.
     */
    private static DistrictPage waiting;
    private static List<String> lines = List.of();
    /**
     * Util.getMillis() time when the lines stop being drawn.
     */
    private static long hideAt;

    private DistrictHud() {}

    static void register(IEventBus modBus) {
        modBus.addListener(RegisterGuiLayersEvent.class, event -> event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("torlefen_launcher", "district_hud"), DistrictHud::render));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Init.Post.class, DistrictHud::addPauseButtons);
    }

    /**
     * Claims the view of the page the bell asked for, once, and starts showing its lines. Any
     * other view is left to the menu.
     */
    static boolean receive(Minecraft mc, DistrictNetwork.View view) {
        if (waiting == null || !waiting.name().equals(view.page())) {
            return false;
        }
        waiting = null;
        lines = view.lines();
        hideAt = Util.getMillis() + SHOWN_MILLIS;
        return true;
    }

    /**
     * Sends a request of the menu screen; its answer comes back through DistrictNetwork's client
     * listener.
     */
    static void sendMenu(Screen screen, DistrictNetwork.Request request) {
        PacketDistributor.sendToServer(request);
    }

    /**
     * Draws text on one line, cut to width pixels.
     */
    static void text(GuiGraphics graphics, Font font, String text, int x, int y, int width, int color) {
        graphics.drawString(font, font.plainSubstrByWidth(text, Math.max(0, width)), x, y, color);
    }

    private static void addPauseButtons(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof PauseScreen screen)) {
            return;
        }
        event.addListener(Button.builder(Component.literal("Cloche"), button -> ring())
                .bounds(6, 6, 54, 20)
                .tooltip(Tooltip.create(Component.literal("Événement en cours ou prochain")))
                .build());
        event.addListener(Button.builder(Component.literal("Aide"), button ->
                        Minecraft.getInstance().setScreen(new DistrictHelpScreen(screen, false)))
                .bounds(64, 6, 54, 20)
                .tooltip(Tooltip.create(Component.literal("Aide et commandes")))
                .build());
    }

    /**
     * Like the menu key, the bell needs a server that offers the district channel.
     */
    private static void ring() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getConnection() == null) {
            return;
        }
        if (!NetworkRegistry.hasChannel(mc.getConnection(), DistrictNetwork.Request.TYPE.id())) {
            mc.player.displayClientMessage(Component.literal("Le serveur actuel ne propose pas le menu TorleFen."), true);
            return;
        }
        waiting = DistrictPage.EVENEMENTS;
        PacketDistributor.sendToServer(new DistrictNetwork.Request(DistrictPage.EVENEMENTS.name(), "", ""));
    }

    /**
     * Draws the lines in a dark box at the top left, as wide as the longest line within the
     * screen, one per row, until hideAt.
     */
    private static void render(GuiGraphics graphics, DeltaTracker delta) {
        if (lines.isEmpty() || Util.getMillis() >= hideAt) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        int width = Math.min(graphics.guiWidth() - 16, lines.stream().mapToInt(font::width).max().orElse(0));
        int step = font.lineHeight + 2;
        graphics.fill(4, 4, 12 + width, 8 + lines.size() * step, 0xC010161E);
        graphics.fill(4, 4, 5, 8 + lines.size() * step, DistrictMenuArt.GOLD);
        for (int i = 0; i < lines.size(); i++) {
            text(graphics, font, lines.get(i), 8, 7 + i * step, width, i == 0 ? DistrictMenuArt.INK : DistrictMenuArt.MUTED);
        }
    }
}
