// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the kind of a command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
