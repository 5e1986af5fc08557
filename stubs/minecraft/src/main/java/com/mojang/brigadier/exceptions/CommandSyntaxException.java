// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Host: a parse error at the reader's position. */
    public static CommandSyntaxException of(String text, StringReader reader) {
        return new CommandSyntaxException(new CommandExceptionType() {
        }, new LiteralMessage(text), reader.getString(), reader.getCursor());
    }

    public CommandExceptionType getType() {
        return type;
    }

    public Message getRawMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    /** The message, then the line up to the end of the word in error, as in "/warp x<--[ICI]". */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message.getString();
        }
        int end = input.indexOf(' ', Math.min(cursor, input.length()) + 1);
        return message.getString() + " : /" + input.substring(0, end < 0 ? input.length() : end) + "<--[ICI]";
    }
}
