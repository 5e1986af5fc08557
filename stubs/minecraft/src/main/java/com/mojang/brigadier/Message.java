// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a text that a command error carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
