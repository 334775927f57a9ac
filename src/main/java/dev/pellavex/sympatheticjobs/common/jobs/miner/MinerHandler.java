package dev.pellavex.sympatheticjobs.common.jobs.miner;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.provenance.BreakTokenTracker;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.provenance.LegacyWorldPolicy;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Miner rewards. A break by a real player holding the Miner job opens a break token; when the
 * drops resolve and the token is claimed, multipliable drops of drop-eligible blocks are
 * multiplied and XP-eligible blocks award tier XP.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class MinerHandler {
    private MinerHandler() {
    }

    /** Opens the break token; the boolean is whether this block is eligible for any Miner reward. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!JobsRuntime.enabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ServerPlayer player = MinerEligibility.realPlayer(event.getPlayer());
        if (player == null || !JobsStateManager.get(player).hasUsableJob(JobId.MINER)) return;
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        // The eligibility verdict is fixed here at break time and stored with the token. The
        // legacy-world policy is consulted only here, not in onDrops.
        boolean eligible = !LegacyWorldPolicy.isMinerRewardBlocked(level)
                && (MinerEligibility.isDropEligible(level, pos, state)
                || MinerEligibility.isXpEligible(level, pos, state));
        BreakTokenTracker.open(level, pos, eligible);
    }

    /** Multiplies drops (drop-eligible blocks) and mints XP (XP-eligible blocks) for the Miner. */
    @SubscribeEvent
    public static void onDrops(BlockDropsEvent event) {
        if (!JobsRuntime.enabled()) return;
        ServerLevel level = event.getLevel();
        BlockPos pos = event.getPos();
        ServerPlayer player = MinerEligibility.realPlayer(event.getBreaker());
        // Every exit after the runtime check closes this position's token, so none is left open
        // for a later break at the same position.
        if (player == null) {
            BreakTokenTracker.close(level, pos);
            return;
        }
        if (!JobsStateManager.get(player).hasUsableJob(JobId.MINER)) {
            BreakTokenTracker.close(level, pos);
            return;
        }
        if (!BreakTokenTracker.claim(level, pos)) {
            BreakTokenTracker.close(level, pos);
            return;
        }

        BlockState blockState = event.getState();
        // Read only after a successful claim, so the level used is the player's level when the
        // drops resolve.
        int minerLevel = JobsStateManager.get(player).progress(JobId.MINER).level();

        // Drop and XP eligibility are independent: one break may earn both, either or neither.
        if (MinerEligibility.isDropEligible(level, pos, blockState)) {
            multiplyDrops(event, blockState, JobValues.minerDropMultiplier(minerLevel));
        }
        if (MinerEligibility.isXpEligible(level, pos, blockState)) {
            double xp = MinerXpTiers.xpFor(blockState);
            // A block with no tier earns nothing. When it carries the XP-eligible tag, a warning
            // is logged on every such break.
            if (xp > 0) {
                JobsStateManager.awardXp(player, JobId.MINER, xp);
            } else if (MinerXpTiers.isUnclassified(blockState)) {
                reportUnclassified(blockState);
            }
        }
        BreakTokenTracker.close(level, pos);
    }

    /**
     * Appends (multiplier - 1) copies of every multipliable drop, split into stacks of at most the
     * item's max stack size and placed at the original drop's position.
     */
    private static void multiplyDrops(BlockDropsEvent event, BlockState brokenState, int multiplier) {
        // A multiplier of 1 or less adds nothing. With multiplier 3, a drop of 2 gains two extra
        // stacks of 2.
        if (multiplier <= 1) return;
        // Iterates a snapshot and appends afterwards, so added copies are never themselves
        // multiplied.
        List<ItemEntity> originals = new ArrayList<>(event.getDrops());
        List<ItemEntity> additions = new ArrayList<>();
        for (ItemEntity entity : originals) {
            ItemStack stack = entity.getItem();
            if (!isMultipliable(stack, brokenState)) continue;
            for (int copy = 1; copy < multiplier; copy++) {
                int remaining = stack.getCount();
                while (remaining > 0) {
                    // Each copy is split to respect the stack limit. For example, 100 items with a
                    // max of 64 become 64 + 36.
                    int batch = Math.min(remaining, stack.getMaxStackSize());
                    additions.add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                            stack.copyWithCount(batch)));
                    remaining -= batch;
                }
            }
        }
        event.getDrops().addAll(additions);
    }

    private static boolean isMultipliable(ItemStack stack, BlockState brokenState) {
        // The deny tag wins over every rule below, including the block's own item.
        if (stack.isEmpty() || stack.is(JobsBlockTags.MINER_DENY_OUTPUT)) return false;
        // The broken block's own item.
        if (stack.getItem() == brokenState.getBlock().asItem()) return true;
        // Explicitly multipliable outputs, or any output of a common ore.
        return stack.is(JobsBlockTags.MINER_MULTIPLIABLE_OUTPUT) || MinerEligibility.isCommonOre(brokenState);
    }

    private static void reportUnclassified(BlockState state) {
        SympatheticJobs.LOGGER.warn("Miner: block {} is XP-eligible but has no tier tag; awarding no XP",
                state.getBlock());
    }
}
