// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: drawing calls; nothing is rendered, the text drawn is recorded with its screen position.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private static final Set<ResourceLocation> CHECKED = Collections.synchronizedSet(new HashSet<>());

    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();
    private final int width;
    private final int height;

    /** Host: one recorded string and where it landed. */
    public record Text(String text, float x, float y) {
    }

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    /** Host: the text drawn so far, in drawing order. */
    public List<Text> texts() {
        return Collections.unmodifiableList(texts);
    }

    /**
     * fill, fillGradient, renderOutline, enableScissor and disableScissor have empty bodies in
     * this stub, while Minecraft draws the coloured areas and clips later drawing to the scissor
     * rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    /** Draws nothing; a texture missing from the mod's resources is reported once. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        if (CHECKED.add(texture)) {
            String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
            if (Thread.currentThread().getContextClassLoader().getResource(path) == null) {
                LogUtils.getLogger().warn("Missing texture {}", texture);
            }
        }
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /**
     * dropShadow and color are ignored here, since only the text and its position are recorded,
     * while Minecraft draws the text in that colour with or without a shadow.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record(text, x, y);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        record(text.getString(), x, y);
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        record(text.text(), x, y);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    private void record(String text, int x, int y) {
        if (text != null && !text.isBlank()) {
            float[] at = pose.apply(x, y);
            texts.add(new Text(text, at[0], at[1]));
        }
    }
}
