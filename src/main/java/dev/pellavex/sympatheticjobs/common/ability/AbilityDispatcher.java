/*
 * Handles an ability activation for the player's active job. activate checks the runtime switch
 * and that the active job is usable, then branches on the job's ability kind. Toggle jobs flip a
 * stored flag, record the use, sync state and message the player. Explorer must also pass the
 * armor gate before turning on. Cast jobs first check a per-job cooldown stored under cooldownKey,
 * then fire the job's ability. Only a cast that fires records the use and starts a cooldown scaled
 * by job level.
 */
package dev.pellavex.sympatheticjobs.common.ability;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FeastAbility;
import dev.pellavex.sympatheticjobs.common.jobs.explorer.ExplorerArmorGate;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.FarmerAura;
import dev.pellavex.sympatheticjobs.common.jobs.guardian.RedirectAbility;
import dev.pellavex.sympatheticjobs.common.jobs.shaman.CleanseAbility;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Activates the ability of the player's active job. Toggle jobs flip their
 * mode; cast jobs fire their ability and start its cooldown when it succeeds.
 */
public final class AbilityDispatcher {

    private AbilityDispatcher() {
    }

    /**
     * Returns silently when the runtime is disabled or the active job is not usable, so the player
     * gets no message in those cases.
     */
    public static void activate(ServerPlayer player) {
        if (!JobsRuntime.enabled()) return;
        JobsRuntime.prepareEntity(player);
        JobsPlayerState state = JobsStateManager.get(player);
        JobId active = state.activeJob();
        if (!state.hasUsableJob(active)) return;
        switch (active.abilityKind()) {
            case TOGGLE -> toggle(player, state, active);
            case CAST -> cast(player, state, active);
            default -> {
            }
        }
    }

    // ---- Toggles -----------------------------------------------------------

    private static void toggle(ServerPlayer player, JobsPlayerState state, JobId job) {
        switch (job) {
            case EXPLORER -> {
                boolean next = !state.explorerToggle();
                // The armor gate is only checked when turning the mode on, so a player can always
                // switch it off without armor.
                if (next && !ExplorerArmorGate.isSatisfied(player)) {
                    player.sendSystemMessage(Component.translatable("message.sympatheticjobs.explorer_armor_required"));
                    return;
                }
                state.setExplorerToggle(next);
                state.recordJobUse(job);
                // Explorer reconciles state before syncing, as the tick handler's armor-gate path
                // does, while Lumberjack below only syncs.
                JobsStateManager.reconcileAndSync(player);
                player.sendSystemMessage(Component.translatable(next
                        ? "message.sympatheticjobs.explorer_on" : "message.sympatheticjobs.explorer_off"));
            }
            case LUMBERJACK -> {
                boolean next = !state.lumberjackToggle();
                state.setLumberjackToggle(next);
                state.recordJobUse(job);
                JobsStateManager.sync(player);
                player.sendSystemMessage(Component.translatable(next
                        ? "message.sympatheticjobs.lumberjack_on" : "message.sympatheticjobs.lumberjack_off"));
            }
            default -> {
            }
        }
    }

    // ---- Casts -------------------------------------------------------------

    private static void cast(ServerPlayer player, JobsPlayerState state, JobId job) {
        String key = cooldownKey(job);
        // Any positive remaining time at the current game time blocks the cast and reports the
        // time left, without firing or recording a use.
        long remaining = state.cooldownRemaining(key, player.serverLevel().getGameTime());
        if (remaining > 0) {
            player.sendSystemMessage(Component.translatable(
                    "message.sympatheticjobs.on_cooldown", formatTicks(remaining)));
            return;
        }
        int level = state.progress(job).level();
        // Each cast reports whether it took effect; a false result starts no cooldown, so the
        // player can try again at once.
        boolean fired = switch (job) {
            case FARMER -> FarmerAura.cast(player, level);
            case COOK -> FeastAbility.cast(player, level);
            case SHAMAN -> CleanseAbility.cast(player, level);
            case GUARDIAN -> RedirectAbility.cast(player, level);
            default -> false;
        };
        if (fired) {
            state.recordJobUse(job);
            JobsStateManager.startCooldown(player, key, cooldownTicks(job, level));
        }
    }

    /**
     * Appends "/ability" to the job id, so a job with id farmer gets the key farmer/ability. The
     * method is public, so other code can reach the same cooldown entry.
     */
    public static String cooldownKey(JobId job) {
        return job.id() + "/ability";
    }

    private static int cooldownTicks(JobId job, int level) {
        return switch (job) {
            case FARMER -> JobValues.farmerAuraCooldownTicks(level);
            case COOK -> JobValues.cookFeastCooldownTicks(level);
            case SHAMAN -> JobValues.shamanCooldownTicks(level);
            case GUARDIAN -> JobValues.guardianRedirectCooldownTicks(level);
            // Jobs without a cast ability get 0, but cast never reaches this for them, because
            // their switch result there is false.
            default -> 0;
        };
    }

    private static String formatTicks(long ticks) {
        // Whole seconds, rounded down but never below 1: 5 ticks shows 1s, and 1250 ticks is 62
        // seconds, which shows 1m 2s.
        long seconds = Math.max(1, ticks / 20);
        if (seconds < 60) return seconds + "s";
        return (seconds / 60) + "m " + (seconds % 60) + "s";
    }
}
