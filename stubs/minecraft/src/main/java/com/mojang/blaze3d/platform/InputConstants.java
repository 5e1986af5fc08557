// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: input kinds of a key mapping.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
