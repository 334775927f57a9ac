/*
 * Server-side handlers for the jobs system's request payloads. Each handler returns early when
 * JobsRuntime is disabled or the sender is not a ServerPlayer. It then checks the request against
 * JobsPlayerState and either applies it and syncs, or resends the unchanged state so the client is
 * corrected. Ability activation and friend selection share one per-player tick throttle kept in
 * LAST_ABILITY_TICK, which forget clears.
 */
package dev.pellavex.sympatheticjobs.common.network;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.ability.AbilityDispatcher;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.friend.FriendSelection;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ServerPayloadHandlers
{
    /**
     * The game tick of each player's last accepted ability or friend request, keyed by UUID; an
     * entry stays until forget removes it.
     */
    private static final Map<UUID, Long> LAST_ABILITY_TICK = new HashMap<>();

    private ServerPayloadHandlers()
    {
    }

    public static void onSelectJob(Player sender, JobsPayloads.SelectJob payload)
    {
        if (!JobsRuntime.enabled())
            return;
        if (!(sender instanceof ServerPlayer player))
            return;

        final JobsPlayerState state = JobsStateManager.get(player);
        // With no free slot the request is refused, but the initial-selection flag may still be
        // closed and the current state is resent before the message is sent.
        if (!JobsStateManager.hasFreeSlot(player))
        {
            state.finishInitialSelectionIfFull();
            JobsStateManager.sync(player);
            player.sendSystemMessage(Component.translatable("message.sympatheticjobs.no_free_slot"));
            return;
        }
        // When addJob refuses the job, the state is left as it was, and the sync sends it back so
        // the client sees it.
        if (!state.addJob(payload.job()))
        {
            JobsStateManager.sync(player);
            return;
        }
        // Closed only after the job is added, so filling the last slot ends the initial selection;
        // reconcileAndSync then sends the new state.
        state.finishInitialSelectionIfFull();
        JobsStateManager.reconcileAndSync(player);
        player.sendSystemMessage(Component.translatable("message.sympatheticjobs.job_selected", payload.job().displayName()));
    }

    public static void onSetActiveJob(Player sender, JobsPayloads.SetActiveJob payload)
    {
        if (!JobsRuntime.enabled())
            return;
        if (!(sender instanceof ServerPlayer player))
            return;
        final JobsPlayerState state = JobsStateManager.get(player);
        if (!state.hasUsableJob(payload.job()))
        {
            // Resend the server state so the client drops its rejected choice.
            JobsStateManager.sync(player);
            return;
        }
        // Syncs only when setActiveJob reports a change.
        if (state.setActiveJob(payload.job()))
            JobsStateManager.sync(player);
    }

    public static void onActivateAbility(Player sender)
    {
        if (!JobsRuntime.enabled())
            return;
        if (!(sender instanceof ServerPlayer player))
            return;
        if (!passesRateLimit(player))
            return;
        AbilityDispatcher.activate(player);
    }

    public static void onSelectFriend(Player sender, JobsPayloads.SelectFriend payload)
    {
        if (!JobsRuntime.enabled())
            return;
        if (!(sender instanceof ServerPlayer player))
            return;
        if (!passesRateLimit(player))
            return;
        final JobId active = JobsStateManager.get(player).activeJob();
        // Any other active job, or none, drops the request silently, although the throttle has
        // already recorded its tick.
        if (active == JobId.SHAMAN || active == JobId.GUARDIAN)
            FriendSelection.select(player, active, payload.entityId(), payload.evict());
    }

    public static void onCookToggle(Player sender)
    {
        if (!JobsRuntime.enabled())
            return;
        if (!(sender instanceof ServerPlayer player))
            return;
        final JobsPlayerState state = JobsStateManager.get(player);
        if (!state.hasUsableJob(JobId.COOK))
            return;
        // Flip whatever the server state currently is.
        state.setCookCraftingToggle(!state.cookCraftingToggle());
        JobsStateManager.sync(player);
        // Reads the flag after the flip, so the message shows the new value.
        player.sendSystemMessage(Component.translatable(state.cookCraftingToggle()
                ? "message.sympatheticjobs.cook_toggle_on"
                : "message.sympatheticjobs.cook_toggle_off"));
    }

    /**
     * Accepts when the configured interval is zero or less, or when at least that many ticks have
     * passed since the last accepted request. With interval 10 and last 100, a request at tick 105
     * is refused and one at 110 is accepted and stored. Refused requests leave the stored tick
     * unchanged.
     */
    private static boolean passesRateLimit(ServerPlayer player)
    {
        final int interval = JobsServerConfig.RATE_LIMIT_PER_PLAYER_TICKS.get();
        if (interval <= 0)
            return true;
        final long now = player.serverLevel().getGameTime();
        final Long last = LAST_ABILITY_TICK.get(player.getUUID());
        if (last != null && now - last < interval)
            return false;
        LAST_ABILITY_TICK.put(player.getUUID(), now);
        return true;
    }

    /** Drops the player's rate-limit state. */
    public static void forget(ServerPlayer player)
    {
        LAST_ABILITY_TICK.remove(player.getUUID());
    }
}
