/*
 * Keeps each player's job state in a player data attachment and routes reads, XP awards, job
 * removal and cooldowns through it. The get method also updates the state on every read: it stamps
 * the current schema and, while the runtime is enabled, passes the effective slot limit to
 * reconcileSlotLimit. Calls that change the state finish by pushing it to the client. When a level
 * is gained or a job is removed, reconcileAndSync normalizes progress and reconciles grants before
 * syncing. Smaller changes only sync. Most operations return early or report nothing while
 * JobsRuntime is disabled.
 */
package dev.pellavex.sympatheticjobs.common.state;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.combat.RepeatTargetGuard;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.friend.FriendConsent;
import dev.pellavex.sympatheticjobs.common.grant.JobGrantReconciler;
import dev.pellavex.sympatheticjobs.common.job.JobXpFormula;
import dev.pellavex.sympatheticjobs.common.jobs.explorer.ExplorerDistanceTracker;
import dev.pellavex.sympatheticjobs.common.jobs.lumberjack.LumberjackHandler;
import dev.pellavex.sympatheticjobs.common.jobs.shaman.HealingAttribution;
import dev.pellavex.sympatheticjobs.common.jobs.shaman.ShamanShareHandler;
import dev.pellavex.sympatheticjobs.common.network.JobsNetwork;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.network.RuntimeStatusPayload;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttributes;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class JobsStateManager {
    private JobsStateManager() {
    }

    public static JobsPlayerState get(ServerPlayer player) {
        JobsPlayerState state = player.getData(JobsAttachments.PLAYER_STATE.get());
        // States stored with an older schema are stamped with the current one.
        if (state.schemaVersion() < JobsPlayerState.SCHEMA_VERSION) {
            state.markCurrentSchema();
        }
        if (JobsRuntime.enabled()) {
            // The per-player override takes precedence over the global MAX_JOBS_GLOBAL setting,
            // the same rule effectiveSlotLimit uses.
            state.reconcileSlotLimit(state.slotLimitOverride().orElseGet(JobsServerConfig.MAX_JOBS_GLOBAL::get));
        }
        return state;
    }

    /**
     * Replaces the attachment outright and sends nothing, so callers must sync themselves if the
     * client should see the change.
     */
    public static void set(ServerPlayer player, JobsPlayerState state) {
        player.setData(JobsAttachments.PLAYER_STATE.get(), state);
    }

    public static void reconcileAndSync(ServerPlayer player) {
        // Grant reconciliation and sync run even when the runtime is disabled, so the client and
        // grants still catch up. Only the progress normalization, selection finishing and the
        // slot-rule flag are skipped.
        JobsRuntime.prepareEntity(player);
        if (JobsRuntime.enabled()) {
            JobsPlayerState state = get(player);
            state.normalizeProgress(JobsServerConfig.xpFormula());
            state.finishInitialSelectionIfFull();
            state.consumeSlotRulesChanged();
        }
        JobGrantReconciler.reconcile(player);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        JobsRuntime.prepareEntity(player);
        // The runtime status goes out before the state-payload check, so a client that accepts
        // only the status payload still learns whether the runtime is on.
        if (JobsNetwork.canSendTo(player, RuntimeStatusPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, new RuntimeStatusPayload(JobsRuntime.enabled()));
        }
        if (!JobsNetwork.canSendTo(player, JobsPayloads.StateSync.TYPE)) {
            return;
        }
        JobsPlayerState state = get(player);
        JobXpFormula formula = JobsServerConfig.xpFormula();
        if (JobsRuntime.enabled()) {
            state.normalizeProgress(formula);
            state.finishInitialSelectionIfFull();
        }
        List<JobId> owned = state.ownedJobs();
        List<Integer> levels = new ArrayList<>(owned.size());
        List<Double> progress = new ArrayList<>(owned.size());
        List<Double> costs = new ArrayList<>(owned.size());
        for (JobId job : owned) {
            JobProgress p = state.progress(job);
            levels.add(p.level());
            progress.add(p.progress());
            double cost = formula.costForLevel(p.level());
            // A non-finite cost from the formula is sent as 0.0, so the payload carries only
            // finite numbers.
            costs.add(Double.isFinite(cost) ? cost : 0.0D);
        }
        int slotLimit = effectiveSlotLimit(player);
        List<JobId> usable = state.usableJobs(slotLimit);
        // The index is taken from owned, not from usable. Example: with owned [A, B, C] and active
        // C, this sends 2 if usable contains C and -1 if usable is [A, B].
        int activeIndex = usable.contains(state.activeJob()) ? owned.indexOf(state.activeJob()) : -1;
        PacketDistributor.sendToPlayer(player,
                new JobsPayloads.StateSync(owned, activeIndex, levels, progress, costs, slotLimit, state.firstSelectionDone(),
                        state.explorerToggle(), state.lumberjackToggle(), state.cookCraftingToggle(), usable));
        syncCooldowns(player);
    }

    public static void syncCooldowns(ServerPlayer player) {
        if (!JobsNetwork.canSendTo(player, JobsPayloads.CooldownSync.TYPE)) {
            return;
        }
        JobsPlayerState state = get(player);
        long now = player.serverLevel().getGameTime();
        // The cooldown payload is skipped while the runtime is disabled, so the client keeps
        // whatever it last received.
        if (!JobsRuntime.enabled()) {
            return;
        }
        JobsRuntime.prepareEntity(player);
        state.pruneCooldowns(now);
        Map<String, Long> remaining = new HashMap<>();
        // Remaining time is clamped at zero. Example: readyAt 1200 and now 1150 send 50, while
        // readyAt 1100 sends 0.
        state.cooldowns().forEach((key, readyAt) -> remaining.put(key, Math.max(0L, readyAt - now)));
        PacketDistributor.sendToPlayer(player, new JobsPayloads.CooldownSync(remaining));
    }

    public static int effectiveSlotLimit(ServerPlayer player) {
        return get(player).slotLimitOverride().orElseGet(JobsServerConfig.MAX_JOBS_GLOBAL::get);
    }

    public static boolean hasFreeSlot(ServerPlayer player) {
        // Counts all owned jobs, so a player who owns more jobs than the limit has no free slot.
        return get(player).ownedJobs().size() < effectiveSlotLimit(player);
    }

    public static boolean removeJob(ServerPlayer player, JobId job) {
        JobsPlayerState state = get(player);
        // If state.removeJob reports nothing removed, no trackers are cleared and nothing is
        // synced.
        if (!state.removeJob(job)) {
            return false;
        }
        cleanupRemovedJob(player, job);
        reconcileAndSync(player);
        return true;
    }

    public static void cleanupRemovedJob(ServerPlayer player, JobId job) {
        if (job == JobId.EXPLORER) {
            ExplorerDistanceTracker.forget(player);
        }
        if (job == JobId.LUMBERJACK) {
            LumberjackHandler.forget(player);
        }
        // These three jobs share RepeatTargetGuard, so removing any one of them clears the
        // player's repeat-target record for all three.
        if (job == JobId.FIGHTER || job == JobId.HUNTER || job == JobId.GUARDIAN) {
            RepeatTargetGuard.forget(player);
        }
        if (job == JobId.SHAMAN) {
            ShamanShareHandler.forget(player);
            HealingAttribution.forget(player);
            FriendConsent.forget(player);
        }
    }

    public static double awardXp(ServerPlayer player, JobId job, double rawXp) {
        if (!JobsRuntime.enabled()) {
            return 0.0D;
        }
        if (job == null || !Double.isFinite(rawXp) || rawXp <= 0.0D) {
            return 0.0D;
        }
        JobsPlayerState state = get(player);
        if (!state.hasUsableJob(job)) {
            return 0.0D;
        }
        // The attribute bonus is added to 1 and floored at zero. Example: a bonus of -0.25 turns 8
        // raw XP into 6, and a bonus of -1.5 gives a multiplier of 0, which the next check turns
        // into a return of 0.
        double multiplier = Math.max(0.0D, 1.0D + JobsAttributes.jobsXpGain(player));
        double finalXp = rawXp * multiplier;
        if (!Double.isFinite(finalXp) || finalXp <= 0.0D) {
            return 0.0D;
        }
        // Use is recorded only once the XP is known to be positive, so rejected awards do not
        // count as job use.
        state.recordJobUse(job);
        JobProgress before = state.progress(job);
        JobXpFormula.Result result = JobsServerConfig.xpFormula().award(before.level(), before.progress(), finalXp);
        state.setProgress(job, new JobProgress(result.level(), result.progress()));
        // Only a level-up needs the full reconcile, since grants may depend on level. Otherwise a
        // plain sync is enough.
        if (result.leveled()) {
            reconcileAndSync(player);
        } else {
            sync(player);
        }
        return result.applied();
    }

    public static void startCooldown(ServerPlayer player, String key, long durationTicks) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        get(player).setCooldown(key, now + Math.max(0L, durationTicks));
        syncCooldowns(player);
    }

    public static boolean isReady(ServerPlayer player, String key) {
        JobsRuntime.prepareEntity(player);
        // Returns false while the runtime is disabled, so nothing gated on a cooldown counts as
        // ready.
        return JobsRuntime.enabled() && get(player).cooldownRemaining(key, player.serverLevel().getGameTime()) <= 0L;
    }
}
