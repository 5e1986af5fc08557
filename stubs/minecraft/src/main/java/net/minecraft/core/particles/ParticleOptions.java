// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: what a particle needs to be sent.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
