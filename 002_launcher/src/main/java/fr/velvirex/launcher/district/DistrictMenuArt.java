/*
 * Draws the menu's visual pieces with GuiGraphics fills, gradients and texture blits: cropped
 * background and header images, chamfered panels and buttons, a gold-accented rule, scaled bold
 * titles and icons. Panels and buttons all go through chamfer, and ButtonStyle supplies its edge,
 * top and bottom colours. cover asks crop for a centred source rectangle before blitting. title
 * and header push and pop the pose stack so their transforms never reach later draws, and icon
 * turns blending on only for its own blit.
 */
package fr.velvirex.launcher.district;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class DistrictMenuArt {
    public static final int DARK = 0xFF10161E;
    public static final int INK = 0xFFF6F3EB;
    public static final int MUTED = 0xFFC4C0BB;
    public static final int LINE = 0xFF34383E;
    public static final int GOLD = 0xFFE6AD58;

    private static final int BRASS = 0xFF8A6943;

    private static final ResourceLocation BACKDROP = texture("backdrop");
    private static final ResourceLocation HEADER = texture("header");

    private DistrictMenuArt() {
    }

    public static void backdrop(GuiGraphics graphics, int width, int height) {
        // The 1280x720 pair is passed as the source texture size, so crop can fill the screen
        // without stretching.
        cover(graphics, BACKDROP, 0, 0, width, height, 1280, 720);
        // A translucent dark fill over the image dims it so the panels drawn later stand out.
        graphics.fill(0, 0, width, height, 0x760A0908);
    }

    public static void header(GuiGraphics graphics, int x, int y, int width, int height) {
        cover(graphics, HEADER, x, y, width, height, 1200, 300);
        graphics.fillGradient(x, y, x + width, y + height, 0x0810161E, 0x9510161E);
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Rotate so the vertical gradient runs horizontally, fading from the left edge.
        pose.translate(x, y + height, 0);
        pose.mulPose(Axis.ZP.rotationDegrees(-90f));
        // After the translate and the -90 degree turn, local x runs up the header's height and
        // local y runs right, so this gradient fades from near-opaque at the left edge to clear at
        // three quarters of the width; Math.max keeps the span at least one pixel.
        graphics.fillGradient(0, 0, height, Math.max(1, width * 3 / 4), 0xFA10161E, 0x0010161E);
        pose.popPose();
    }

    public static void frame(GuiGraphics graphics, int x, int y, int width, int height) {
        // The top and bottom chamfer rows take three pixels each, so smaller boxes would have
        // overlapping or inverted rows.
        if (width < 8 || height < 8) {
            return;
        }
        // Drop shadow, offset 2 right and 3 down and drawn first so the frame covers it.
        chamfer(graphics, x + 2, y + 3, width, height, 0xA8000000, 0xA8000000);
        chamfer(graphics, x, y, width, height, BRASS, LINE);
        // The body is inset by one pixel, which leaves the brass-to-line border from the previous
        // call as a one-pixel outline.
        chamfer(graphics, x + 1, y + 1, width - 2, height - 2, 0xF710151D, 0xEF141B24);
    }

    public static void button(GuiGraphics graphics, int x, int y, int width, int height, ButtonStyle state) {
        if (width < 8 || height < 8) {
            return;
        }
        chamfer(graphics, x, y, width, height, state.edge, state.edge);
        chamfer(graphics, x + 1, y + 1, width - 2, height - 2, state.top, state.bottom);
        if (state == ButtonStyle.ACTIVE) {
            graphics.fill(x + 4, y + 1, x + width - 4, y + 2, 0x70FFE3A2);
        }
    }

    public static void sideButton(GuiGraphics graphics, int x, int y, int width, int height, ButtonStyle state) {
        // Only the active style gets the arrow shape, and boxes too small for a readable tip fall
        // back to the plain button.
        if (state != ButtonStyle.ACTIVE || width < 24 || height < 12) {
            button(graphics, x, y, width, height, state);
            return;
        }
        // For a height of 20 the tip is min(7, 6) = 6 pixels, so the body ends 6 pixels before the
        // right edge.
        int tip = Math.min(7, height / 3);
        int base = x + width - tip;
        graphics.fillGradient(x + 1, y + 1, base, y + height - 1, state.top, state.bottom);
        graphics.fill(x + 2, y, base, y + 1, GOLD);
        graphics.fill(x + 2, y + height - 1, base, y + height, GOLD);
        graphics.fill(x, y + 2, x + 1, y + height - 2, GOLD);
        graphics.fill(x + 1, y + 1, x + 2, y + 2, GOLD);
        graphics.fill(x + 1, y + height - 2, x + 2, y + height - 1, GOLD);
        // Arrow tip on the right side, drawn row by row.
        for (int row = 0; row < height; row++) {
            // Reach grows towards the middle row and shrinks after it, which forms a
            // right-pointing triangle; for height 20 and tip 6, row 0 gives 0 and row 9 gives
            // 9*12/20 = 5.
            int reach = Math.min(row, height - 1 - row) * tip * 2 / height;
            int edge = base + reach;
            // Each tip row gets one flat colour, top above the midline and bottom below it, to
            // roughly match the body gradient.
            int fill = row < height / 2 ? state.top : state.bottom;
            graphics.fill(base, y + row, edge, y + row + 1, fill);
            graphics.fill(edge, y + row, edge + 1, y + row + 1, GOLD);
        }
    }

    public static void rule(GuiGraphics graphics, int x, int y, int width) {
        if (width < 1) {
            return;
        }
        graphics.fill(x, y, x + width, y + 1, LINE);
        graphics.fill(x, y, x + Math.min(37, width), y + 1, GOLD);
    }

    public static void title(GuiGraphics graphics, Font font, String text, int x, int y, int width, float scale) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        // Text is laid out in scaled space, so the pixel width is divided by scale; width 200 at
        // scale 2 allows 98 units before the string is cut.
        int maxWidth = Math.max(0, (int) (width / scale) - 2);
        String fitted = font.plainSubstrByWidth(text, maxWidth);
        graphics.drawString(font, Component.literal(fitted).withStyle(ChatFormatting.BOLD), 0, 0, INK);
        pose.popPose();
    }

    /**
     * The top and bottom three rows are inset by 3, 2 and 1 pixels to cut the corners at 45
     * degrees, and the gradient fills the h - 6 rows between them.
     */
    private static void chamfer(GuiGraphics g, int x, int y, int w, int h, int top, int bottom) {
        g.fill(x + 3, y, x + w - 3, y + 1, top);
        g.fill(x + 2, y + 1, x + w - 2, y + 2, top);
        g.fill(x + 1, y + 2, x + w - 1, y + 3, top);
        g.fillGradient(x, y + 3, x + w, y + h - 3, top, bottom);
        g.fill(x + 1, y + h - 3, x + w - 1, y + h - 2, bottom);
        g.fill(x + 2, y + h - 2, x + w - 2, y + h - 1, bottom);
        g.fill(x + 3, y + h - 1, x + w - 3, y + h, bottom);
    }

    public static void icon(GuiGraphics graphics, ResourceLocation texture, int x, int y, int size) {
        // Blending lets the icon's transparent pixels show what lies behind them, and it is
        // switched off afterwards so later fills draw as before.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blit(texture, x, y, size, size, 0.0F, 0.0F, 64, 64, 64, 64);
        RenderSystem.disableBlend();
    }

    public static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "torlefen_launcher",
                "textures/gui/district/" + name + ".png"
        );
    }

    private static void cover(GuiGraphics graphics, ResourceLocation image, int x, int y, int width, int height,
                              int sourceWidth, int sourceHeight) {
        Crop crop = crop(width, height, sourceWidth, sourceHeight);
        graphics.blit(image, x, y, width, height, crop.x(), crop.y(), crop.width(), crop.height(), sourceWidth, sourceHeight);
    }

    // Centered source region matching the target aspect ratio.
    static Crop crop(int width, int height, int sourceWidth, int sourceHeight) {
        // With a 400x300 target and a 1280x720 source, cropWidth is 720*400/300 = 960 and
        // cropHeight is 960, clamped to 720, which gives a 960x720 region starting at x 160, y 0.
        int cropWidth = Math.clamp(sourceHeight * width / height, 1, sourceWidth);
        int cropHeight = Math.clamp(sourceWidth * height / width, 1, sourceHeight);
        return new Crop(
                (sourceWidth - cropWidth) / 2,
                (sourceHeight - cropHeight) / 2,
                cropWidth,
                cropHeight
        );
    }

    public enum ButtonStyle {
        IDLE(0xFF30363E, 0xFF1A2028, 0xFF121820),
        ACTIVE(GOLD, 0xFF8B663C, 0xFF4C3A28),
        HOVER(0xFFAC8250, 0xFF343038, 0xFF22242B);

        private final int edge;
        private final int top;
        private final int bottom;

        ButtonStyle(int edge, int top, int bottom) {
            this.edge = edge;
            this.top = top;
            this.bottom = bottom;
        }
    }

    record Crop(int x, int y, int width, int height) {
    }
}
