/*
 * Hooks player lifecycle events on the game event bus to keep job state consistent across entity
 * replacement, login, respawn, dimension changes, main-hand swaps and logout. On clone, the old
 * player's state and pause state move to the new entity. Login, respawn and dimension change each
 * call reconcileAndSync, and login and respawn also offer the first job selection screen. Logout
 * releases the per-player data held by the job handlers and the cooldown clock. Two public helpers
 * let other code open that screen or check whether a player may use a job.
 */
package dev.pellavex.sympatheticjobs.common.state;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.CraftedItemNormalizer;
import dev.pellavex.sympatheticjobs.common.combat.RepeatTargetGuard;
import dev.pellavex.sympatheticjobs.common.friend.FriendConsent;
import dev.pellavex.sympatheticjobs.common.grant.JobGrantReconciler;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FeastAbility;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FeastResolver;
import dev.pellavex.sympatheticjobs.common.jobs.explorer.ExplorerDistanceTracker;
import dev.pellavex.sympatheticjobs.common.jobs.lumberjack.LumberjackHandler;
import dev.pellavex.sympatheticjobs.common.jobs.shaman.HealingAttribution;
import dev.pellavex.sympatheticjobs.common.jobs.shaman.ShamanShareHandler;
import dev.pellavex.sympatheticjobs.common.network.JobsNetwork;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.network.ServerPayloadHandlers;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "sympatheticjobs")
public final class JobsLifecycleEvents {
    private JobsLifecycleEvents() {}

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Both entities must be server players; otherwise nothing is carried.
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)
                || !(event.getOriginal() instanceof ServerPlayer oldPlayer)) return;
        JobsPlayerState carried = oldPlayer.getData(JobsAttachments.PLAYER_STATE
                .get()).copy();
        // Dying ends any feast and shaman immunity windows. Other windows survive, and on a clone
        // that is not a death every window survives. The removal acts on the result of copy(), not
        // on the old player's attachment.
        if (event.isWasDeath()) {
            carried.activeWindows().removeIf(window ->
                    window.kind().equals(FeastAbility.FEAST_WINDOW)
                            || window.kind().equals("shaman_immunity"));
        }
        // Carry the job state over to the new player entity.
        newPlayer.setData(JobsAttachments.PLAYER_STATE.get(), carried);
        // Pause state is carried only when the old player has one, and copy is told whether the
        // clone came from a death.
        if (oldPlayer.hasData(JobsAttachments.PAUSE_STATE.get()))
            newPlayer.setData(JobsAttachments.PAUSE_STATE.get(),
                    oldPlayer.getData(JobsAttachments.PAUSE_STATE.get()).copy(
                            event.isWasDeath()));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The entity is prepared before enabled() is checked. Crafted items are normalized before
        // the state is reconciled and sent.
        JobsRuntime.prepareEntity(player);
        if (JobsRuntime.enabled()) CraftedItemNormalizer.normalizeInventory(player);
        JobsStateManager.reconcileAndSync(player);
        promptFirstSelectionIfNeeded(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // There is no prepareEntity or inventory pass here, because the clone handler has already
        // placed the state on this entity.
        JobsStateManager.reconcileAndSync(player);
        promptFirstSelectionIfNeeded(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            JobsStateManager.reconcileAndSync(player);
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // The Lumberjack's axe perks follow the item in the main hand.
        if (event.getSlot() == EquipmentSlot.MAINHAND && event.getEntity() instanceof ServerPlayer player)
            JobGrantReconciler.reconcile(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Prepared as on login before the state is read for feast disqualification.
        JobsRuntime.prepareEntity(player);
        // Feast participation is left untouched while the server is stopping.
        if (JobsRuntime.enabled() && !JobsRuntime.stopping()) {
            FeastResolver.disqualifyAll(JobsStateManager.get(player));
        }
        // Each handler drops what it keeps for this player, so the next login starts with fresh
        // per-player data, and the cooldown clock loses its fractional remainder.
        ShamanShareHandler.forget(player);
        HealingAttribution.forget(player);
        FriendConsent.forget(player);
        ServerPayloadHandlers.forget(player);
        ExplorerDistanceTracker.forget(player);
        LumberjackHandler.forget(player);
        RepeatTargetGuard.forget(player);
        JobsCooldownClock.forget(player);
    }

    /**
     * Sends the selection screen only when the runtime is enabled, no first choice has been made,
     * and the client accepts that payload type. The true flag is passed into the OpenSelection
     * payload.
     */
    public static void promptFirstSelectionIfNeeded(ServerPlayer player) {
        if (JobsRuntime.enabled()
                && !JobsStateManager.get(player).firstSelectionDone()
                && JobsNetwork.canSendTo(player, JobsPayloads.OpenSelection.TYPE)) {
            PacketDistributor.sendToPlayer(player, new JobsPayloads.OpenSelection(true));
        }
    }

    /**
     * False whenever the runtime is disabled, whatever jobs are stored.
     */
    public static boolean has(ServerPlayer player, JobId job) {
        return JobsRuntime.enabled()
                && JobsStateManager.get(player).hasUsableJob(job);
    }
}
