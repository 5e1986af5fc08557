// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: integer arguments with bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The bounds checks and the cursor reset match Brigadier's, but the errors are fixed French texts,
 * while Brigadier's built-in messages are in English.
 */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value < minimum) {
            reader.setCursor(start);
            throw CommandSyntaxException.of("L’entier doit valoir au moins " + minimum + ", " + value + " trouvé", reader);
        }
        if (value > maximum) {
            reader.setCursor(start);
            throw CommandSyntaxException.of("L’entier ne doit pas dépasser " + maximum + ", " + value + " trouvé", reader);
        }
        return value;
    }
}
