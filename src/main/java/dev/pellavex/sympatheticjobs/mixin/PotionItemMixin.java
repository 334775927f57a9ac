/*
 * Wraps the drinking of a healing potion by a server player with a usable Shaman job in a direct
 * healing attribution. The attribution opens at the start of finishUsingItem and closes at its
 * return. A per-thread flag records whether it opened, so the closing call is made only for drinks
 * that began one.
 */
package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.jobs.shaman.HealingAttribution;
import dev.pellavex.sympatheticjobs.common.jobs.shaman.ShamanShareHandler;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PotionItem.class)
public abstract class PotionItemMixin {
    /**
     * Static but held per thread, so one thread's use cannot disturb another thread's pairing.
     */
    @Unique
    private static final ThreadLocal<Boolean> sympatheticjobs$attributing = ThreadLocal.withInitial(() -> Boolean.FALSE);

    @Inject(method = "finishUsingItem", at = @At("HEAD"))
    private void sympatheticjobs$beginPotion(
            ItemStack stack,
            Level level,
            LivingEntity entity,
            CallbackInfoReturnable<ItemStack> cir
    ) {
        // Cleared first, so a flag left by an earlier call that threw before reaching its return
        // is not mistaken for this one.
        sympatheticjobs$attributing.set(Boolean.FALSE);
        if (!JobsRuntime.enabled()
                || level.isClientSide
                || !(entity instanceof ServerPlayer player)
                || !JobsStateManager.get(player).hasUsableJob(JobId.SHAMAN)
                || !ShamanShareHandler.isHealingPotion(stack)) {
            return;
        }

        HealingAttribution.beginDirect(player);
        sympatheticjobs$attributing.set(Boolean.TRUE);
    }

    @Inject(method = "finishUsingItem", at = @At("RETURN"))
    private void sympatheticjobs$endPotion(
            ItemStack stack,
            Level level,
            LivingEntity entity,
            CallbackInfoReturnable<ItemStack> cir
    ) {
        if (Boolean.TRUE.equals(sympatheticjobs$attributing.get())) {
            HealingAttribution.endDirect();
        }
        // The flag is dropped on every normal return, whatever its value, so nothing stays on the
        // thread between drinks.
        sympatheticjobs$attributing.remove();
    }
}
