/*
 * Fells whole trees for lumberjacks and multiplies their log drops. onBreak sees a qualifying log
 * break, checks it with TreeDetector, cancels that single break and queues a request. onServerTick
 * later hands up to 64 requests to fell, which checks the request again and destroys every log
 * through the player's game mode. While fell runs, the thread-local ACTIVE context is set, so
 * onBreak ignores those breaks and onDrops multiplies their logs. PENDING allows only one queued
 * request per player, and forget clears a player's queued work.
 */
package dev.pellavex.sympatheticjobs.common.jobs.lumberjack;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Tree felling for lumberjacks: when a lumberjack breaks a log of a detected tree, the break is
 * cancelled and the tree is queued, then destroyed on the server tick. Log drops of the felled
 * tree are multiplied in {@link #onDrops}.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class LumberjackHandler {

    /**
     * The job level and drop multiplier are fixed when the log is broken, so a level change before
     * the tick does not affect this fell. The log list is an immutable copy.
     */
    private record FellRequest(ServerLevel level, UUID playerId, BlockPos origin, List<BlockPos>
            logs, int jobLevel, int dropMultiplier) {
    }

    /**
     * Set for the synchronous duration of the tree's breaks only, so {@link #onDrops} touches
     * exactly the drops of this fell operation and nothing else.
     */
    private record FellContext(UUID playerId, int dropMultiplier) {
    }

    /**
     * Non-null only while fell is destroying blocks on this thread. It acts both as the re-entry
     * guard in onBreak and as the gate in onDrops.
     */
    private static final ThreadLocal<FellContext> ACTIVE = new ThreadLocal<>();
    /**
     * Holds the ids of players with a queued request. An id is removed after the request is
     * processed or when forget is called.
     */
    private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();
    private static final ConcurrentLinkedQueue<FellRequest> REQUESTS = new ConcurrentLinkedQueue<>();

    private LumberjackHandler() {}

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        if (event.isCanceled() || ACTIVE.get() != null) {
            return; // cancelled elsewhere, or our own tree destruction re-entering
        }
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getPlayer() instanceof ServerPlayer player)
                || player instanceof FakePlayer) {
            return;
        }
        if (!event.getState().is(JobsBlockTags.LUMBERJACK_LOG)) {
            return;
        }
        JobsPlayerState state = JobsStateManager.get(player);
        if (!state.hasUsableJob(JobId.LUMBERJACK) || !state.lumberjackToggle()) {
            return;
        }
        // An over-budget or canopy-less result simply returns, so the player's break goes ahead as
        // a normal single block.
        TreeDetector.Result result = TreeDetector.detect(level, event.getPos());
        if (result.aborted()) {
            SympatheticJobs.LOGGER.debug("Tree fell aborted at {}: over budget", event.getPos());
            return;
        }
        if (!result.isFellable()) {
            return;
        }
        event.setCanceled(true); // the whole tree is broken later on the server tick
        // The break is cancelled before this check. While a fell is queued, further log breaks by
        // the same player are blocked but not queued.
        if (!PENDING.add(player.getUUID())) {
            return; // a fell is already queued for this lumberjack
        }
        int jobLevel = state.progress(JobId.LUMBERJACK).level();
        REQUESTS.add(new FellRequest(level, player.getUUID(), event.getPos().immutable(),
                List.copyOf(result.logs()), jobLevel,
                JobValues.lumberjackLogDropMultiplier(jobLevel)));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        // At most 64 requests are processed per tick. The rest stay in the queue for later ticks.
        int budget = 64;
        while (budget-- > 0) {
            FellRequest request = REQUESTS.poll();
            if (request == null) {
                return;
            }
            // A request from another server instance goes back to the tail of the queue and
            // processing stops for this tick.
            if (request.level().getServer() != event.getServer()) {
                REQUESTS.add(request);
                return;
            }
            try {
                fell(request);
            } finally {
                // This runs even when fell returns early or throws, so the player can always queue
                // a new fell afterwards.
                PENDING.remove(request.playerId());
            }
        }
    }

    private static void fell(FellRequest request) {
        ServerPlayer player = request.level().getServer().getPlayerList()
                .getPlayer(request.playerId());
        // A tick has passed since the break, so the request is dropped if the player left, died,
        // became a spectator or changed level, or if the origin is unloaded or no longer a log.
        if (player == null || !player.isAlive() || player.isSpectator()
                || player.serverLevel() != request.level() || !request.level().isLoaded(request.origin())
                || !request.level().getBlockState(request.origin()).is(JobsBlockTags.LUMBERJACK_LOG)) {
            return;
        }
        JobsPlayerState state = JobsStateManager.get(player);
        // The job or the felling toggle may have changed since the request was queued.
        if (!state.hasUsableJob(JobId.LUMBERJACK) || !state.lumberjackToggle()) {
            return;
        }
        int broken = 0;
        // Set before any destroyBlock call, so the break and drop events those calls fire are tied
        // to this fell.
        ACTIVE.set(new FellContext(player.getUUID(), request.dropMultiplier()));
        try {
            // The origin is broken first. If that fails, the whole fell is abandoned and no XP is
            // given.
            if (player.gameMode.destroyBlock(request.origin())) {
                broken++;
            } else {
                return;
            }
            for (BlockPos pos : request.logs()) {
                // Skips the origin, which is already broken, and any position that is unloaded or
                // no longer a log.
                if (pos.equals(request.origin()) || !request.level().isLoaded(pos)
                        || !request.level().getBlockState(pos).is(JobsBlockTags.LUMBERJACK_LOG)) {
                    continue;
                }
                if (player.gameMode.destroyBlock(pos)) {
                    broken++;
                }
            }
        } finally {
            ACTIVE.remove();
        }
        // XP is the number of blocks actually broken times the per-log rate. For example, 7 logs
        // at 3 XP each gives 21.
        if (broken > 0) {
            JobsStateManager.awardXp(player, JobId.LUMBERJACK,
                    broken * JobValues.lumberjackXpPerLog(request.jobLevel()));
        }
    }

    @SubscribeEvent
    public static void onDrops(BlockDropsEvent event) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        FellContext context = ACTIVE.get();
        // Only drops from log blocks broken inside an active fell by the same player count, and
        // only when the multiplier is above 1.
        if (context == null || context.dropMultiplier() <= 1
                || !event.getState().is(JobsBlockTags.LUMBERJACK_LOG)
                || !(event.getBreaker() instanceof ServerPlayer player)
                || !player.getUUID().equals(context.playerId())) {
            return;
        }
        List<ItemEntity> original = new ArrayList<>(event.getDrops());
        List<ItemEntity> additions = new ArrayList<>();
        for (ItemEntity entity : original) {
            ItemStack stack = entity.getItem();
            // Only items tagged as logs are multiplied, so any other drops from the same block
            // stay single.
            if (stack.isEmpty() || !stack.is(ItemTags.LOGS)) {
                continue;
            }
            // A multiplier of 2 adds one extra copy of each log stack, split into stacks no larger
            // than the item's max stack size.
            for (int copy = 1; copy < context.dropMultiplier(); copy++) {
                int remaining = stack.getCount();
                while (remaining > 0) {
                    int size = Math.min(remaining, stack.getMaxStackSize());
                    additions.add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                            stack.copyWithCount(size)));
                    remaining -= size;
                }
            }
        }
        event.getDrops().addAll(additions);
    }

    /** Drops all pending fell work for a player. */
    public static void forget(ServerPlayer player) {
        // Clears the dedupe entry and the player's queued requests, so nothing runs for them later
        // and a new fell can be queued.
        UUID id = player.getUUID();
        PENDING.remove(id);
        REQUESTS.removeIf(request -> request.playerId().equals(id));
    }
}
