// Stand-in for Minecraft 1.21.1's ParticleOptions: a particle to send (nothing is drawn).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
