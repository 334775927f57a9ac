/*
 * Turns a player's cooldown reduction attribute into whole-tick shifts of that player's cooldowns.
 * A static map keeps each player's fractional remainder between calls; tick fills it, and forget
 * or an empty cooldown set clears it.
 */
package dev.pellavex.sympatheticjobs.common.state;

import dev.pellavex.sympatheticjobs.common.registry.JobsAttributes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

/** Applies job cooldown reduction at the attribute's positive/negative
 * per-tick rate, carrying only the discarded fractional part. */
public final class JobsCooldownClock {
    private static final Map<UUID, Double> FRACTIONAL_PROGRESS = new HashMap<>();

    private JobsCooldownClock() {
    }

    public static boolean tick(ServerPlayer player, JobsPlayerState state,
            long gameTime) {
        if (state.cooldowns().isEmpty()) {
            FRACTIONAL_PROGRESS.remove(player.getUUID());
            return false;
        }
        double rate = JobsAttributes.cooldownReduction(player);
        // The rate is limited to one tick per call in either direction, and a non-finite rate
        // counts as zero.
        rate = Double.isFinite(rate) ? Mth.clamp(rate, -1.0D, 1.0D) : 0.0D;
        // A near-zero rate returns early and leaves any stored remainder unchanged.
        if (Math.abs(rate) < 1e-12) return false;
        double accumulated = FRACTIONAL_PROGRESS.getOrDefault(player.getUUID(), 0.0D)
                + rate;
        // The cast truncates toward zero. A rate of 0.3 gives 0, 0, 0 and then 1 on the fourth
        // call, keeping 0.2. A rate of -0.4 reaches -1 on the third call, keeping -0.2.
        long wholeTicks = (long) accumulated;
        FRACTIONAL_PROGRESS.put(player.getUUID(), accumulated - wholeTicks);
        // True only when a non-zero shift was made and shiftCooldowns returned true.
        return wholeTicks != 0L && state.shiftCooldowns(gameTime, wholeTicks);
    }

    public static void forget(ServerPlayer player) {
        if (player != null) FRACTIONAL_PROGRESS.remove(player.getUUID());
    }
}
