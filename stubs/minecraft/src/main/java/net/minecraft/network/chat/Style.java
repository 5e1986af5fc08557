// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a text style: colour and bold.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Boolean bold) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, bold);
    }

    public Style withColor(ChatFormatting formatting) {
        return formatting == null || !formatting.isColor() ? this : new Style(formatting.getColor(), bold);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold);
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public Integer getColor() {
        return color;
    }

    /** The formatting's colour or flag added to this style. */
    public Style applyFormat(ChatFormatting formatting) {
        return formatting == ChatFormatting.BOLD ? withBold(true) : formatting == ChatFormatting.RESET ? EMPTY : withColor(formatting);
    }
}
