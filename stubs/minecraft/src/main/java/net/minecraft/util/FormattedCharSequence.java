// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a wrapped line of text, ready to draw.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** Host: the characters of the line. */
    String text();

    static FormattedCharSequence forward(String text, Style style) {
        return () -> text;
    }
}
