// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a peaceful mob.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Animal extends Mob {
    public Animal(String kind, Level level) {
        super(kind, level);
    }
}
