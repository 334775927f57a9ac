package dev.pellavex.sympatheticjobs.common;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FeastAbility;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FeastResolver;
import dev.pellavex.sympatheticjobs.common.jobs.explorer.ExplorerArmorGate;
import dev.pellavex.sympatheticjobs.common.jobs.explorer.ExplorerDistanceTracker;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.FarmerAura;
import dev.pellavex.sympatheticjobs.common.jobs.guardian.GuardianResistance;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.ActiveWindow;
import dev.pellavex.sympatheticjobs.common.state.JobsCooldownClock;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Drives the per-player job tick.
 * <ul>
 *   <li>Every tick: cooldown clock, active windows (Farmer aura ticks, Cook
 *       feast tracking, expiry) and Explorer distance accrual.</li>
 *   <li>Every 20 ticks: inventory normalization of crafted-buff components,
 *       cooldown sync, the Explorer armor gate and Guardian resistance
 *       refresh.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class JobsTickHandler {

    private static final int SLOW_INTERVAL = 20;

    private JobsTickHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!JobsRuntime.enabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        JobsRuntime.prepareEntity(player);
        JobsPlayerState state = JobsStateManager.get(player);
        // The flag is consumed before the owned-jobs check, so a player whose slot rules changed
        // is reconciled even if they own no jobs.
        if (state.consumeSlotRulesChanged()) {
            JobsStateManager.reconcileAndSync(player);
        }
        // Players with no owned jobs skip everything below, including inventory normalization.
        if (state.ownedJobs().isEmpty()) return;

        // Cooldowns and windows are measured in level game time. The slow work below keys off the
        // player's own tickCount.
        long now = player.serverLevel().getGameTime();
        JobsCooldownClock.tick(player, state, now);
        // Window driving: every tick (aura ticks + eviction).
        driveWindows(player, state, now);

        // Each player's tickCount drives their slow interval, so different players may hit it on
        // different game ticks.
        if (player.tickCount % SLOW_INTERVAL == 0) {
            CraftedItemNormalizer.normalizeInventory(player);

            // Only sync cooldowns while any are tracked.
            if (!state.cooldowns().isEmpty()) {
                JobsStateManager.syncCooldowns(player);
            }
            enforceExplorerGate(player, state);
            if (state.hasUsableJob(JobId.GUARDIAN)) {
                GuardianResistance.refresh(player, state.progress(JobId.GUARDIAN).level());
            }
        }
        // This runs after enforceExplorerGate, so a toggle the gate just turned off stops distance
        // accrual in the same tick.
        if (state.hasUsableJob(JobId.EXPLORER) && state.explorerToggle()) {
            ExplorerDistanceTracker.tick(player, state.progress(JobId.EXPLORER).level());
        }
    }

    private static void driveWindows(ServerPlayer player, JobsPlayerState state, long now) {
        List<ActiveWindow> windows = state.activeWindows();
        if (windows.isEmpty()) return;
        boolean expiredAny = false;
        // An indexed loop lets a feast window be replaced in place. Expired windows stay in the
        // list until pruneWindows runs after the loop, so indices never shift mid-loop.
        for (int i = 0; i < windows.size(); i++) {
            ActiveWindow w = windows.get(i);
            if (w.isExpired(now)) {
                if (w.kind().equals(FeastAbility.FEAST_WINDOW)) {
                    // An expired feast is resolved here, before pruning drops it.
                    FeastResolver.resolve(player, w);
                }
                expiredAny = true;
                continue;
            }
            if (w.kind().equals(FarmerAura.AURA_WINDOW)) {
                FarmerAura.tick(player, w, state.progress(JobId.FARMER).level());
            } else if (w.kind().equals(FeastAbility.FEAST_WINDOW)) {
                // Replace the feast window with its updated tracking state.
                windows.set(i, FeastResolver.track(player, w));
            }
        }
        // Pruning and the sync happen at most once per tick, and only when something expired.
        if (expiredAny) {
            state.pruneWindows(now);
            // Sync once on the expiry edge.
            JobsStateManager.syncCooldowns(player);
        }
    }

    /**
     * Turns the Explorer toggle off when the armor gate is no longer
     * satisfied, reconciles the player's state and tells them why.
     */
    private static void enforceExplorerGate(ServerPlayer player, JobsPlayerState state) {
        if (!state.hasUsableJob(JobId.EXPLORER) || !state.explorerToggle()) return;
        if (ExplorerArmorGate.isSatisfied(player)) return;
        state.setExplorerToggle(false);
        JobsStateManager.reconcileAndSync(player);
        player.sendSystemMessage(Component.translatable("message.sympatheticjobs.explorer_armor_lost"));
    }
}
