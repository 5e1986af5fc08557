// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a mob of a named kind (zombie, cow…).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final String kind;

    public Mob(String kind, Level level) {
        super(UUID.randomUUID(), level);
        this.kind = kind;
    }

    /** Host: the mob's kind, such as "zombie". */
    public String kind() {
        return kind;
    }

    @Override
    public Component getName() {
        return Component.literal(kind);
    }
}
