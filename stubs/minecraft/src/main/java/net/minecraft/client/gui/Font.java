// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: text measuring: 6 pixels a character (7 in bold), 9 pixels a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public int width(Component text) {
        return width(text, false);
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    private int width(Component text, boolean inheritedBold) {
        boolean bold = text.getStyle().bold() == null ? inheritedBold : text.getStyle().isBold();
        int width = text.getContents().length() * (bold ? 7 : 6);
        for (Component sibling : text.getSiblings()) {
            width += width(sibling, bold);
        }
        return width;
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int characters = Math.max(0, Math.min(text.length(), maxWidth / 6));
        return text.substring(0, characters);
    }

    /** Wraps the text into lines no wider than maxWidth, breaking at spaces when it can. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perChar = width(text) > width(text.getString()) ? 7 : 6;
        int perLine = Math.max(1, maxWidth / perChar);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) {
                    cut = perLine;
                }
                String line = rest.substring(0, cut);
                lines.add(() -> line);
                rest = rest.substring(cut).stripLeading();
            }
            String last = rest;
            lines.add(() -> last);
        }
        return lines;
    }
}
