/*
 * Gives other code read access to the private hidden effect that an effect instance keeps beneath
 * itself.
 */
package dev.pellavex.sympatheticjobs.mixin;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MobEffectInstance.class)
public interface MobEffectInstanceAccessor {
    @Accessor("hiddenEffect")
    MobEffectInstance sympatheticjobs$hiddenEffect();
}
