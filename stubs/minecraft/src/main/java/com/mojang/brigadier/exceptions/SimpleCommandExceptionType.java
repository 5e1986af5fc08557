// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a command error with a fixed message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public final class SimpleCommandExceptionType implements CommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(this, message);
    }
}
