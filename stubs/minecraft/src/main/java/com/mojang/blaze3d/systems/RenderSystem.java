// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: render state switches; nothing is rendered, so they do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }
}
