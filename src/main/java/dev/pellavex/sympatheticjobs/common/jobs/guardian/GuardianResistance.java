package dev.pellavex.sympatheticjobs.common.jobs.guardian;

import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.runtime.JobsOwnedEffects;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps a short-lived Damage Resistance effect on the Guardian, refreshed by
 * repeated calls so it lapses on its own once the calls stop.
 */
public final class GuardianResistance {
    /** Duration of each applied effect, in ticks. */
    private static final int DURATION_TICKS = 100;

    private GuardianResistance() {}

    /**
     * Refresh the Guardian's Damage Resistance effect. A stronger existing effect,
     * or an equal one with more than {@link #DURATION_TICKS} left, is left alone.
     */
    public static void refresh(Player player, int level) {
        // Central kill switch: stop refreshing the short-lived effect.
        if (!JobsRuntime.enabled()) return;
        int amplifier = JobValues.guardianResistanceAmplifier(level);
        MobEffectInstance existing = player.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (existing != null) {
            // A stronger Damage Resistance effect from any source is never downgraded.
            if (existing.getAmplifier() > amplifier) return;
            // An equal effect with more than 100 ticks left is not shortened. Otherwise it is
            // reapplied at 100 ticks, which is 5 seconds at 20 ticks per second.
            if (existing.getAmplifier() == amplifier && existing.getDuration() > DURATION_TICKS) return;
        }
        // Ambient, no particles, icon shown.
        JobsOwnedEffects.apply(player, new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE, DURATION_TICKS, amplifier, true, false, true));
    }
}
