// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a particle kind that takes no parameters.
package net.minecraft.core.particles;

public final class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
