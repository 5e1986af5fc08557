// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Monster extends Mob implements Enemy {
    public Monster(String kind, Level level) {
        super(kind, level);
    }
}
