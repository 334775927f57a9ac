package dev.pellavex.sympatheticjobs.common.jobs.explorer;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Derives distance from server-side position deltas. Per-tick movement must be plausible,
 * self-propelled, and show net displacement over the trailing two seconds. Qualifying movement
 * accumulates fractionally and is awarded in whole blocks.
 */
public final class ExplorerDistanceTracker {
    /** Approximate sprint distance, not flying/elytra speed; larger jumps in position award nothing. */
    private static final double MAX_PER_TICK = 0.75;
    private static final int SAMPLE_WINDOW = 40; // 2s at 20 TPS
    /** Minimum combined X and Z extent across a full sample window. */
    private static final double MIN_NET_DISPLACEMENT = 3.0;
    private static final double AWARD_THRESHOLD = 1.0;

    /**
     * The record is replaced every tick, but the samples deque is the same object and is changed
     * in place.
     */
    private record Tracker(Deque<Vec3> samples, Vec3 last, double pending) {
    }

    /**
     * Entries stay until forget is called for the player.
     */
    private static final Map<UUID, Tracker> TRACKERS = new HashMap<>();

    private ExplorerDistanceTracker() {
    }

    public static void tick(ServerPlayer player, int level) {
        Vec3 position = player.position();
        Tracker tracker = TRACKERS.get(player.getUUID());
        // The first tick only stores a baseline position. With no earlier position there is no
        // delta to award.
        if (tracker == null) {
            TRACKERS.put(player.getUUID(), new Tracker(new ArrayDeque<>(), position, 0.0));
            return;
        }

        // Straight-line 3D distance, so vertical movement counts toward the delta.
        double delta = position.distanceTo(tracker.last());
        Deque<Vec3> samples = tracker.samples();
        samples.addLast(position);
        if (samples.size() > SAMPLE_WINDOW) {
            samples.removeFirst();
        }

        double pending = tracker.pending();
        // A delta above MAX_PER_TICK, such as a teleport, is dropped whole rather than clamped.
        if (isSelfPropelled(player) && delta > 0.0 && delta <= MAX_PER_TICK && hasNetDisplacement(samples)) {
            pending += delta;
        }

        // Only whole blocks are paid and the fraction carries over. For example, pending 2.4
        // awards 2 blocks, which is 0.6 XP, and keeps 0.4.
        if (pending >= AWARD_THRESHOLD) {
            double blocks = Math.floor(pending);
            JobsStateManager.awardXp(player, JobId.EXPLORER, blocks * JobValues.explorerXpPerBlock(level));
            pending -= blocks;
        }
        TRACKERS.put(player.getUUID(), new Tracker(samples, position, pending));
    }

    /** Passengers are excluded by vehicle state; flying/elytra by explicit state. */
    private static boolean isSelfPropelled(ServerPlayer player) {
        if (player.isPassenger() || player.isFallFlying() || player.getAbilities().flying) {
            return false;
        }
        return player.onGround() || player.isInWater() || player.isSwimming();
    }

    /**
     * Accepts any movement until the sample window is full; after that, the combined X and Z extent
     * of the window must reach the threshold, so circling and oscillating in place stay below it.
     */
    private static boolean hasNetDisplacement(Deque<Vec3> samples) {
        // A window only fills after SAMPLE_WINDOW ticks of tracking, so early movement is not
        // checked.
        if (samples.size() < SAMPLE_WINDOW) {
            return true;
        }
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (Vec3 sample : samples) {
            minX = Math.min(minX, sample.x);
            maxX = Math.max(maxX, sample.x);
            minZ = Math.min(minZ, sample.z);
            maxZ = Math.max(maxZ, sample.z);
        }
        // Example: a straight walk at 0.1 per tick spans 3.9 over 40 samples and passes. Circling
        // with radius 0.5 spans 1 + 1 = 2 and fails.
        return ((maxX - minX) + (maxZ - minZ)) >= MIN_NET_DISPLACEMENT;
    }

    public static void forget(ServerPlayer player) {
        TRACKERS.remove(player.getUUID());
    }
}
