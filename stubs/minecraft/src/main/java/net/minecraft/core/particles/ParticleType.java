// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
