package dev.pellavex.sympatheticjobs.common.combat;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Per-(attacker, victim) XP budget within a window.
 *
 * <p>{@link JobsServerConfig#PER_HIT_XP_CAP} only bounds single hits; this
 * guard caps the total XP one attacker can earn from the same victim within
 * {@code REPEAT_TARGET_GUARD_WINDOW_TICKS} at {@code REPEAT_TARGET_XP_CAP}.
 * A non-positive window or cap disables the guard.
 */
public final class RepeatTargetGuard {

    private record Entry(long windowStart, double accumulated) {
    }

    private static final Map<Key, Entry> ENTRIES = new HashMap<>();

    private record Key(UUID attacker, UUID victim) {
    }

    private RepeatTargetGuard() {
    }

    static double allow(ServerPlayer attacker, LivingEntity victim, double proposed) {
        int window = JobsServerConfig.REPEAT_TARGET_GUARD_WINDOW_TICKS.get();
        double maxPerTarget = JobsServerConfig.REPEAT_TARGET_XP_CAP.get();
        // When disabled, the proposed amount passes through and nothing is recorded.
        if (window <= 0 || maxPerTarget <= 0) return proposed;
        long now = attacker.serverLevel().getGameTime();
        Key k = new Key(attacker.getUUID(), victim.getUUID());
        Entry e = ENTRIES.get(k);
        // An expired window starts fresh at now. For example, with a window of 100, a window
        // started at 1000 and a hit at 1100 opens a new window.
        if (e == null || (now - e.windowStart()) >= window) {
            // Periodic sweep to keep the map bounded.
            if (ENTRIES.size() > 512) {
                ENTRIES.entrySet().removeIf(en -> (now - en.getValue().windowStart()) >= window);
            }
            // The first hit of a window is also capped at the per-target budget.
            double grant = Math.min(proposed, maxPerTarget);
            ENTRIES.put(k, new Entry(now, grant));
            return grant;
        }
        // Same window: cap at remaining budget.
        double remaining = maxPerTarget - e.accumulated();
        if (remaining <= 0) return 0.0;
        double grant = Math.min(proposed, remaining);
        ENTRIES.put(k, new Entry(e.windowStart(), e.accumulated() + grant));
        return grant;
    }

    /** Clear every entry in which this player is the attacker or the victim. */
    public static void forget(ServerPlayer player) {
        UUID id = player.getUUID();
        // Entries are removed on both sides, as attacker and as victim.
        ENTRIES.keySet().removeIf(k -> k.attacker().equals(id) || k.victim().equals(id));
    }
}
