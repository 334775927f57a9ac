// Stand-in for Minecraft 1.21.1's ParticleTypes: the vanilla particles the mod names, registered as minecraft:<name>.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    public static final SimpleParticleType HEART = register("heart");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");

    private ParticleTypes() {}

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, "minecraft:" + name, new SimpleParticleType());
    }
}
