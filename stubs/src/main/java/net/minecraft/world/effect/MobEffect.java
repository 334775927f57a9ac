// Stand-in for Minecraft 1.21.1's MobEffect: a kind of status effect with a category and a colour.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean isInstantenous() { return false; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }

    // Instant effects do their work here (Instant Health heals).
    public void applyInstantenousEffect(Entity source, Entity indirectSource, LivingEntity target, int amplifier, double health) {
    }

    // Called when the effect starts on an entity, or is upgraded.
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    // Called when the effect leaves an entity.
    public void onEffectRemoved(LivingEntity entity, int amplifier) {
    }
}
