package dev.pellavex.sympatheticjobs.common.friend;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/**
 * Server-side friend selection for the two friend-based perks (Shaman,
 * Guardian). Toggles friends, routes players outside the selector's team
 * through {@link FriendConsent}, and resolves the reachable friends a perk
 * should act on.
 *
 * <p>A friend is acted on only if it is loaded, alive and in the player's own
 * level; a tamed animal must additionally still be owned by the player.
 */
public final class FriendSelection {

    private FriendSelection() {
    }

    /** Adds or removes a friend chosen via the selection UI. Tamed animals must be
     *  the player's own; other players need a shared team or their consent. */
    public static void select(ServerPlayer player, JobId job, int entityId, boolean evict) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        ServerLevel level = player.serverLevel();
        Entity target = level.getEntity(entityId);
        if (!(target instanceof LivingEntity entity) || entity == player) {
            return;
        }
        if (entity.level() != level) {
            return;
        }
        boolean isTame = entity instanceof TamableAnimal;

        JobsPlayerState state = JobsStateManager.get(player);
        LinkedHashSet<UUID> friends = state.friends(job, isTame);
        if (friends.contains(entity.getUUID())) {
            friends.remove(entity.getUUID());
            JobsStateManager.sync(player);
            player.sendSystemMessage(Component.translatable("message.sympatheticjobs.friend_removed",
                    entity.getDisplayName()));
            return;
        }

        if (isTame) {
            TamableAnimal tame = (TamableAnimal) entity;
            UUID owner = tame.getOwnerUUID();
            if (owner == null || !owner.equals(player.getUUID())) {
                player.sendSystemMessage(Component.translatable(
                        "message.sympatheticjobs.friend_not_your_pet"));
                return;
            }
        } else {
            if (!(entity instanceof ServerPlayer other)) {
                player.sendSystemMessage(Component.translatable(
                        "message.sympatheticjobs.friend_invalid_target"));
                return;
            }
            if (!sharesTeam(player, other)) {
                FriendConsent.request(player, other, job, evict);
                return;
            }
        }

        addValidated(player, entity, job, isTame, evict);
    }

    /** Applies an accepted player request only if both players are still valid for it. */
    static boolean acceptPlayer(ServerPlayer requester, ServerPlayer target,
            JobId job, boolean evict) {
        if (!JobsRuntime.enabled()
                || !requester.isAlive() || !target.isAlive()
                || requester.serverLevel() != target.serverLevel()
                || !JobsStateManager.get(requester).hasUsableJob(job)) {
            target.sendSystemMessage(Component.translatable(
                    "message.sympatheticjobs.friend_request_invalid"));
            return false;
        }

        addValidated(requester, target, job, false, evict);
        boolean added = JobsStateManager.get(requester).friends(job, false).contains(target.getUUID());
        // At the friend limit the requester is told so, and the target is not told it was accepted.
        if (added) target.sendSystemMessage(Component.translatable(
                "message.sympatheticjobs.friend_request_accepted",
                requester.getDisplayName()));
        return added;
    }

    private static void addValidated(ServerPlayer player, LivingEntity entity,
            JobId job, boolean isTame, boolean evict) {
        JobsPlayerState state = JobsStateManager.get(player);
        int level = state.progress(job).level();
        int limit = job == JobId.GUARDIAN
                ? JobValues.guardianFriendLimit(level)
                : JobValues.shamanFriendLimit(level);
        // Clamp the limit to the range 0..64.
        limit = Math.max(0, Math.min(JobsPlayerState.MAX_FRIENDS_PER_LIST, limit));
        if (!state.addFriend(job, isTame, entity.getUUID(), limit, evict)) {
            player.sendSystemMessage(Component.translatable(
                    "message.sympatheticjobs.friend_limit_reached", limit));
            return;
        }
        JobsStateManager.sync(player);
        player.sendSystemMessage(Component.translatable("message.sympatheticjobs.friend_added",
                entity.getDisplayName()));
    }

    /** True if {@code a} has a scoreboard team allied to {@code b}'s team. */
    private static boolean sharesTeam(ServerPlayer a, ServerPlayer b) {
        return a.getTeam() != null && a.getTeam().isAlliedTo(b.getTeam());
    }

    /** True if {@code target} is currently a friend the perk may act on. */
    public static boolean isReachableFriend(ServerPlayer player, JobId job, LivingEntity target) {
        if (!player.isAlive() || !target.isAlive()
                || target.level() != player.level()
                || player.serverLevel().getEntity(target.getUUID()) != target) {
            return false;
        }
        boolean isTame = target instanceof TamableAnimal;
        JobsPlayerState state = JobsStateManager.get(player);
        if (!state.friends(job, isTame).contains(target.getUUID())) {
            return false;
        }
        // A tamed animal the player no longer owns gets no perk.
        return !isTame || player.getUUID().equals(((TamableAnimal) target).getOwnerUUID());
    }

    /**
     * All friends of this job that are currently reachable, player friends first,
     * then tamed animals.
     */
    public static List<LivingEntity> resolveReachable(ServerPlayer player, JobId job) {
        JobsPlayerState state = JobsStateManager.get(player);
        ServerLevel level = player.serverLevel();
        List<LivingEntity> out = new ArrayList<>();
        for (boolean isTame : new boolean[] {false, true}) {
            for (UUID id : state.friends(job, isTame)) {
                Entity e = level.getEntity(id);
                if (e instanceof LivingEntity living && isReachableFriend(player, job, living)) {
                    out.add(living);
                }
            }
        }
        return out;
    }
}
