// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: an entity: id, position and level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.ScoreHolder;

public abstract class Entity implements ScoreHolder {
    private final UUID uuid;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private boolean removed;
    private float yRot;
    private float xRot;

    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** Where the entity looks: yaw, then pitch. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public abstract Component getName();

    public Component getDisplayName() {
        return getName();
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Host: the entity left the world. */
    public void setRemoved() {
        removed = true;
    }

    public boolean isInvisible() {
        // Always false here; the game reads the entity's invisibility flag, which effects and
        // commands can set.
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    @Override
    public String getScoreboardName() {
        return uuid.toString();
    }
}
