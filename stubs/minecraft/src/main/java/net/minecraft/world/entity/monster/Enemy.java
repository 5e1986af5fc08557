// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the marker of hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
