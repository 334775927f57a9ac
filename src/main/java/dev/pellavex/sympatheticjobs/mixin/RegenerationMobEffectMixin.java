/*
 * Wraps every regeneration effect tick in a begin and end call on the healing attribution tracker,
 * passing the ticking entity. Healing done inside the vanilla tick body can then be tied to that
 * regeneration tick.
 */
package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.common.jobs.shaman.HealingAttribution;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.effect.RegenerationMobEffect")
public abstract class RegenerationMobEffectMixin {
    @Inject(method = "applyEffectTick", at = @At("HEAD"))
    private void sympatheticjobs$beginAttributedRegen(
            LivingEntity entity,
            int amplifier,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Runs for every entity and amplifier with no filtering here, leaving any selection to the
        // tracker.
        HealingAttribution.beginRegenerationTick(entity);
    }

    @Inject(method = "applyEffectTick", at = @At("RETURN"))
    private void sympatheticjobs$endAttributedRegen(
            LivingEntity entity,
            int amplifier,
            CallbackInfoReturnable<Boolean> cir
    ) {
        HealingAttribution.endRegenerationTick();
    }
}
