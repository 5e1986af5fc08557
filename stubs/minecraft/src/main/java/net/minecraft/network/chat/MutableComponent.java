// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a chat text that can be styled and extended.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style;

    MutableComponent(String contents, Style style) {
        this.contents = contents;
        this.style = style;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        // Minecraft returns the live sibling list, which callers can edit; here it is read-only,
        // so only append adds siblings.
        return Collections.unmodifiableList(siblings);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
