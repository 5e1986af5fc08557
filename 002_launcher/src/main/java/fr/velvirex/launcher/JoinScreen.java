/*
 * Builds a title menu for one fixed server: a square panel drawn in fixed design units and scaled
 * to fit the window, with buttons to join, open options, open a shop link after a confirmation
 * screen, or quit. Background art and each button push a pose transform, so all art is authored at
 * design coordinates and scaled by Panel. A status check pings the server on an IO thread, posts
 * the result back to the client thread, and repeats after a delay that depends on whether the
 * server answered. Only one StatusRequest is current at a time, and results from a request that
 * was replaced or cancelled are dropped by an identity check.
 */
package fr.velvirex.launcher;

import fr.velvirex.launcher.district.DistrictMenuArt;

import java.io.IOException;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class JoinScreen extends Screen
{
    private static final String SERVER_NAME = "NordDistrict Hiver";
    private static final String SERVER_ADDRESS = "play.norddistrict.example:25565";
    private static final String SHOP_URL = "https://shop.norddistrict.example/";
    /**
     * All layout numbers in this screen are in these design units, on a square this many units
     * wide before scaling.
     */
    private static final int PANEL_SIZE = 400;
    private static final ResourceLocation EMBLEM = DistrictMenuArt.texture("icon-emblem");
    private static final int GREEN = 0xFF57F18A, ALERT = 0xFFFFB6AC;
    private static final Component BRAND = Component.literal("NordDistrict");
    private static final Component SUBTITLE = Component.literal("Survie moddée");
    private static final Component NO_MULTIPLAYER = Component.literal("Multijoueur indisponible pour ce compte");
    private static final Component CHECKING = Component.literal("Vérification du serveur…");
    private static final Component OFFLINE = Component.literal("Serveur indisponible");
    private static final Component ONLINE = Component.literal("Serveur en ligne");
    /**
     * Icon bitmaps: each string is one row, and each '#' becomes one filled square in icon; any
     * other character is left empty.
     */
    private static final String[] PLAY_ICON = {
        "##         ", "####       ", "######     ", "########   ",
        "########## ", "###########", "########## ", "########   ",
        "######     ", "####       ", "##         "
    };
    private static final String[] PLAYERS_ICON = {
        "    ###    ", " #  ###  # ", "### ### ###", " #       # ",
        "   #####   ", "## ##### ##", "#  #####  #", " ######### ",
        " ######### ", "           ", "           "
    };
    private static final String[] SETTINGS_ICON = {
        "     #     ", "  # ### #  ", "   #####   ", "  ##   ##  ",
        " ##     ## ", "###     ###", " ##     ## ", "  ##   ##  ",
        "   #####   ", "  # ### #  ", "     #     "
    };
    private static final String[] SHOP_ICON = {
        "##         ", " ##########", "  #  # #  #", "  #  # # # ",
        "   #  #  # ", "   ######  ", "   #       ", "   ######  ",
        "    #  #   ", "   ### ### ", "    #  #   "
    };
    private static final String[] QUIT_ICON = {
        " #####     ", "##         ", "#      #   ", "#       #  ",
        "#        # ", "#   #######", "#        # ", "#       #  ",
        "#      #   ", "##         ", " #####     "
    };

    private Button play;
    private Panel panel;
    /**
     * Set when join is pressed on a client that may not play multiplayer; the status line then
     * shows the denial text and color in both drawing and narration.
     */
    private boolean multiplayerDenied;
    private Component statusText = CHECKING;
    private int statusColor = DistrictMenuArt.MUTED;
    /**
     * Client time in milliseconds for the next status check; it starts at zero, so the first tick
     * starts one at once.
     */
    private long refreshAt;
    /**
     * The check in flight, or null between checks.
     */
    private StatusRequest request;

    JoinScreen() { super(BRAND); }

    @Override
    protected void init() {
        // Recomputed on every init, including resizes, and before the buttons are built, because
        // ActionButton's constructor reads panel to place itself.
        panel = Panel.fit(width, height);
        play = addRenderableWidget(new ActionButton(25, 173, 350, 43, "Jouer", PLAY_ICON, true, button -> connect()));
        addRenderableWidget(new ActionButton(25, 231, 350, 37, "Paramètres", SETTINGS_ICON, false,
            button -> minecraft.setScreen(new OptionsScreen(this, minecraft.options))));
        addRenderableWidget(new ActionButton(25, 277, 350, 37, "Boutique", SHOP_ICON, false,
            ConfirmLinkScreen.confirmLink(this, SHOP_URL)));
        addRenderableWidget(new ActionButton(25, 323, 350, 37, "Quitter", QUIT_ICON, false, button -> onClose()));
    }

    @Override
    protected void setInitialFocus() { super.setInitialFocus(play); }

    @Override
    public Component getNarrationMessage() {
        return BRAND.copy().append(". ").append(multiplayerDenied ? NO_MULTIPLAYER : statusText);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        DistrictMenuArt.backdrop(graphics, width, height);
        var pose = graphics.pose();
        pose.pushPose();
        // Translate, then scale, so every later coordinate is in design units from the panel's
        // top-left; popPose restores the unscaled transform for the widgets.
        pose.translate(panel.left(), panel.top(), 0.0F);
        pose.scale(panel.scale(), panel.scale(), 1.0F);

        DistrictMenuArt.frame(graphics, 0, 0, PANEL_SIZE, PANEL_SIZE);
        DistrictMenuArt.header(graphics, 3, 3, PANEL_SIZE - 6, 116);
        DistrictMenuArt.icon(graphics, EMBLEM, 26, 29, 57);
        graphics.fill(98, 29, 101, 87, DistrictMenuArt.GOLD);
        DistrictMenuArt.title(graphics, font, BRAND.getString(), 117, 36, 252, 2.45F);
        label(graphics, SUBTITLE, 117, 73, 1.65F, 252, DistrictMenuArt.MUTED);
        DistrictMenuArt.rule(graphics, 25, 120, 350);
        drawStatus(graphics);
        graphics.fill(25, 378, 375, 379, DistrictMenuArt.LINE);
        graphics.fill(176, 378, 224, 379, DistrictMenuArt.GOLD);

        pose.popPose();
    }

    private void drawStatus(GuiGraphics graphics) {
        Component text = multiplayerDenied ? NO_MULTIPLAYER : statusText;
        int color = multiplayerDenied ? ALERT : statusColor;
        icon(graphics, PLAYERS_ICON, 29, 141, 1, DistrictMenuArt.GOLD);
        graphics.fill(46, 144, 52, 150, color);
        label(graphics, text, 62, 146, 1.30F, 303, multiplayerDenied ? ALERT : DistrictMenuArt.INK);
    }

    /**
     * Draws text left-aligned at x and centered on centerY, shrinking it to fit maxWidth but never
     * past maxScale. Example: 300 wide with maxWidth 252 gives scale 0.84; 100 wide with maxScale
     * 1.65 stays at 1.65. Math.max(1, ...) avoids dividing by zero on empty text.
     */
    private void label(GuiGraphics graphics, Component text, int x, int centerY,
                       float maxScale, int maxWidth, int color) {
        float scale = Math.min(maxScale, maxWidth / (float) Math.max(1, font.width(text)));
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, centerY, 0.0F);
        pose.scale(scale, scale, 1.0F);
        // Half a line height up, in scaled space, so the middle of the text sits on centerY.
        graphics.drawString(font, text, 0, -Objects.requireNonNull(font).lineHeight / 2, color);
        pose.popPose();
    }

    /**
     * Drives the status cycle: while a request exists it pumps that request's pinger and applies
     * its deadline, otherwise it starts a new check once refreshAt has passed.
     */
    @Override
    public void tick() {
        long now = Util.getMillis();
        StatusRequest current = request;
        if (current != null) {
            current.pinger.tick();
            // The field is read again so the timeout is applied only if this request is still the
            // current one after the pinger has run.
            if (request == current && now >= current.deadline) finishStatus(current, false, null);
        } else if (now >= refreshAt) {
            startStatus(now);
        }
    }

    /**
     * The deadline is 6 seconds away; the ping runs on the shared IO pool so it does not block the
     * client thread.
     */
    private void startStatus(long now) {
        StatusRequest current = new StatusRequest(now + 6_000L);
        request = current;
        ServerData data = new ServerData(SERVER_NAME, SERVER_ADDRESS, ServerData.Type.OTHER);
        Minecraft client = minecraft;
        Util.ioPool().execute(() -> {
            try {
                // closed is volatile, so a cancel on the client thread is seen here, and a request
                // cancelled before this task runs never pings.
                if (!current.closed) {
                    current.pinger.pingServer(data, () -> {
                    }, () -> {
                        // Runs when the ping completes; the online count is read from the filled
                        // ServerData (null when it has no player info) and handed to the client
                        // thread, which owns the screen state.
                        Integer players = data.players == null ? null : data.players.online();
                        client.execute(() -> finishStatus(current, true, players));
                    });
                }
            } catch (IOException | RuntimeException ignored) {
                // A failure to start the ping is reported as offline, also on the client thread.
                client.execute(() -> finishStatus(current, false, null));
            } finally {
                // Drops connections opened after a cancel, since cancelStatus's removeAll may have
                // run before they existed.
                if (current.closed) current.pinger.removeAll();
            }
        });
    }

    /**
     * Ignores a request that is no longer current. Otherwise it clears it and schedules the next
     * check 30 seconds later after a reply, or 15 after a failure or timeout: finishing at 100000
     * ms with a reply sets refreshAt to 130000.
     */
    private void finishStatus(StatusRequest current, boolean available, Integer players) {
        if (request != current) return;
        cancelStatus();
        refreshAt = Util.getMillis() + (available ? 30_000L : 15_000L);
        statusColor = available ? GREEN : ALERT;
        if (!available) {
            statusText = OFFLINE;
        } else if (players == null) {
            statusText = ONLINE;
        } else {
            // A count of 1 takes the singular suffix; 0 and any other count take the plural.
            statusText = Component.literal(Integer.toString(players)).withColor(0x57F18A)
                .append(Component.literal(players == 1 ? " joueur en ligne" : " joueurs en ligne").withColor(0xF6F3EB));
        }
    }

    private void cancelStatus() {
        if (request == null) return;
        // Marked closed before the connections are dropped, so the IO task can see it and clean up
        // anything it opens later.
        request.closed = true;
        request.pinger.removeAll();
        request = null;
    }

    @Override
    public void removed() { cancelStatus(); }

    private void connect() {
        if (minecraft.isDemo() || !minecraft.allowsMultiplayer()) {
            multiplayerDenied = true;
            return;
        }
        ServerData data = new ServerData(SERVER_NAME, SERVER_ADDRESS, ServerData.Type.OTHER);
        ConnectScreen.startConnecting(this, minecraft, ServerAddress.parseString(SERVER_ADDRESS), data, false, null);
    }

    @Override
    public void onClose() {
        cancelStatus();
        // Closing this screen exits the game rather than going back.
        minecraft.stop();
    }

    /**
     * Cell (x, y) fills a pixel-by-pixel square at left + x*pixel, top + y*pixel; rows may differ
     * in length.
     */
    private static void icon(GuiGraphics graphics, String[] bitmap, int left, int top, int pixel, int color) {
        for (int y = 0; y < bitmap.length; y++) {
            String row = bitmap[y];
            for (int x = 0; x < row.length(); x++) {
                if (row.charAt(x) == '#') {
                    graphics.fill(left + x * pixel, top + y * pixel,
                        left + (x + 1) * pixel, top + (y + 1) * pixel, color);
                }
            }
        }
    }

    record Panel(int left, int top, float scale) {
        static Panel fit(int width, int height) {
            // The scale is capped by the width less 16 units of margin and by 89% of the height,
            // with a floor of 0.01. Example: 854x480 gives min(2.095, 1.068) = 1.068, so the side
            // is 427.
            float scale = Math.max(0.01F, Math.min((width - 16) / (float) PANEL_SIZE,
                height * 0.89F / PANEL_SIZE));
            int side = Math.round(PANEL_SIZE * scale);
            // Centered across; vertically centered and then raised by 2.7% of the height, but
            // never above 3. For 854x480: left 213, top 26 - 13 = 13.
            return new Panel((width - side) / 2,
                Math.max(3, (height - side) / 2 - Math.round(height * 0.027F)), scale);
        }

        /**
         * Design units to screen pixels, at least 1 so small parts never vanish.
         */
        int size(int units) { return Math.max(1, Math.round(units * scale)); }
    }

    /**
     * The hit box is in scaled screen pixels while the art is drawn in the original design units.
     */
    private final class ActionButton extends Button {
        private final int designWidth;
        private final int designHeight;
        private final String[] glyph;
        private final boolean primary;

        private ActionButton(int x, int y, int w, int h, String text, String[] glyph, boolean primary,
                             OnPress action) {
            super(panel.left() + panel.size(x), panel.top() + panel.size(y),
                panel.size(w), panel.size(h), Component.literal(text), action, DEFAULT_NARRATION);
            this.designWidth = w;
            this.designHeight = h;
            this.glyph = glyph;
            this.primary = primary;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            var pose = graphics.pose();
            pose.pushPose();
            pose.translate(getX(), getY(), 0.0F);
            // Separate x and y ratios, because rounding in Panel.size can scale width and height
            // slightly differently.
            pose.scale(getWidth() / (float) designWidth, getHeight() / (float) designHeight, 1.0F);
            DistrictMenuArt.ButtonStyle style = primary ? DistrictMenuArt.ButtonStyle.ACTIVE
                : isHoveredOrFocused() ? DistrictMenuArt.ButtonStyle.HOVER : DistrictMenuArt.ButtonStyle.IDLE;
            DistrictMenuArt.button(graphics, 0, 0, designWidth, designHeight, style);
            if (isFocused() || primary && isHoveredOrFocused()) {
                graphics.renderOutline(2, 2, designWidth - 4, designHeight - 4, DistrictMenuArt.GOLD);
            }

            int pixel = 2;
            int iconHeight = glyph.length * pixel;
            // Glyph at 2 pixels per cell, centered vertically: 11 rows are 22 high, so in a
            // 37-high button it starts at 7.
            icon(graphics, glyph, 16, (designHeight - iconHeight) / 2, pixel, DistrictMenuArt.GOLD);
            Component text = primary ? getMessage().copy().withStyle(ChatFormatting.BOLD) : getMessage();
            // The text width leaves room for the icon on the left and the arrow on the right.
            label(graphics, text, 54, designHeight / 2, primary ? 2.10F : 1.65F,
                designWidth - 88, DistrictMenuArt.INK);
            graphics.drawString(font, "›", designWidth - 18, (designHeight - Objects.requireNonNull(font).lineHeight) / 2,
                DistrictMenuArt.GOLD);
            pose.popPose();
        }
    }

    private static final class StatusRequest {
        /**
         * Each request owns its pinger, so removeAll on one request never touches another.
         */
        private final ServerStatusPinger pinger = new ServerStatusPinger();
        private final long deadline;
        private volatile boolean closed;

        private StatusRequest(long deadline) { this.deadline = deadline; }
    }
}
