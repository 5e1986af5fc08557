// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space (or the end). */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // Reads a whole unquoted word, so "12a" fails here; Brigadier reads only digits, '-' and
        // '.', returning 12 with the cursor before the 'a'.
        String number = readUnquotedString();
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException invalid) {
            cursor = start;
            throw CommandSyntaxException.of(number.isEmpty() ? "Entier attendu" : "Entier invalide : « " + number + " »", this);
        }
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
