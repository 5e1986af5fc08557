// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the cause of damage: who dealt it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public final class DamageSource {
    private final Entity entity;

    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    /** The entity that caused the damage, or null. */
    public Entity getEntity() {
        return entity;
    }
}
