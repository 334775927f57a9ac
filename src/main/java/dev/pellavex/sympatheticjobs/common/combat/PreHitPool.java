package dev.pellavex.sympatheticjobs.common.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/**
 * (victim → pre-hit HP + absorption) map. Captured at
 * {@code LivingIncomingDamageEvent.HIGHEST}; consumed at
 * {@code LivingDamageEvent.Post}. Entries of cancelled hits are dropped in
 * {@link CombatXpHandler#onIncomingCleanup}.
 */
final class PreHitPool {

    private static final Map<UUID, Double> POOLS = new HashMap<>();
    private static final int SWEEP_THRESHOLD = 256;

    private PreHitPool() {
    }

    static void record(LivingEntity victim) {
        // Keep memory bounded: drop everything once the map grows too large.
        if (POOLS.size() > SWEEP_THRESHOLD) {
            POOLS.clear();
        }
        POOLS.put(victim.getUUID(), (double) (victim.getHealth() + victim.getAbsorptionAmount()));
    }

    /** Return the recorded pool and dequeue it. Returns {@code -1} if
     *  no pool was recorded. */
    static double take(LivingEntity victim) {
        Double v = POOLS.remove(victim.getUUID());
        // -1 marks "no snapshot", since a real pool is never negative.
        return v == null ? -1.0 : v;
    }

    /** Cancel cleanup. */
    static void discard(LivingEntity victim) {
        POOLS.remove(victim.getUUID());
    }
}
