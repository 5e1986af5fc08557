// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a plain-text message.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
}
