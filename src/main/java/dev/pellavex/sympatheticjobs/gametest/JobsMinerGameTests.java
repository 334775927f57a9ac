/*
 * Game tests for Miner rewards. Stone written through the natural-write path must give a level-one
 * Miner 1 XP and turn its single cobblestone drop into three. Stone set by a plain runtime
 * setBlock must be recorded as non-natural and give neither reward. Each test builds a Miner with
 * makeMiner and a one-item drop list with oneCobblestoneDrop, then passes both to runRewardEvents.
 * The results are read back from the player's job state and from that same list.
 */
package dev.pellavex.sympatheticjobs.gametest;

import com.mojang.authlib.GameProfile;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.jobs.miner.MinerHandler;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.provenance.TaintWriteInterceptor;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Regression coverage for Miner rewards on natural versus runtime-placed stone.
 *
 * <p>Both tests invoke the Miner break and drop handlers directly with a
 * single synthetic cobblestone drop.
 */
@GameTestHolder("sympatheticjobs")
public final class JobsMinerGameTests {
    private JobsMinerGameTests() {
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void naturalStoneAwardsLevelOneXpAndDrops(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        final BlockState stone = Blocks.STONE.defaultBlockState();
        final ServerPlayer player = makeMiner(helper);

        // Guards the setup: if stone left either tag, the reward asserts below would fail for a
        // reason unrelated to taint tracking.
        helper.assertTrue(stone.is(JobsBlockTags.MINER_XP_ELIGIBLE)
                        && stone.is(JobsBlockTags.MINER_DROP_ELIGIBLE),
                "stone must be present in both Miner reward tags for this regression test");
        // Wrapping the write in runNaturalRuntimeWrites keeps it from being recorded as
        // non-natural, which the next assert confirms.
        TaintWriteInterceptor.runNaturalRuntimeWrites(() -> level.setBlock(pos, stone, Block.UPDATE_ALL));
        helper.assertTrue(!TaintWriteInterceptor.isNonNatural(level, pos),
                "a verified natural write was incorrectly recorded as placed");

        final JobsPlayerState jobs = JobsStateManager.get(player);
        final List<ItemEntity> drops = oneCobblestoneDrop(level, pos);
        runRewardEvents(level, pos, stone, player, drops);

        // A level-one Miner must gain exactly 1 XP, checked within 1e-9.
        helper.assertTrue(Math.abs(jobs.progress(JobId.MINER).progress() - 1.0D) < 1.0E-9D,
                "level-one Miner must earn exactly 1 XP from natural stone, got "
                        + jobs.progress(JobId.MINER).progress());
        // At level one, one dropped cobblestone must become three. totalCobblestone counts both a
        // larger stack and extra entities added to the list.
        helper.assertTrue(totalCobblestone(drops) == 3,
                "level-one Miner must turn one natural stone drop into three, got "
                        + totalCobblestone(drops));
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void firstRuntimePlacedStoneIsTaintedAndUnrewarded(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        final BlockState stone = Blocks.STONE.defaultBlockState();
        final LevelChunk chunk = level.getChunkAt(pos);
        // Removing the chunk's taint attachment first means the setBlock below must be the write
        // that creates it, not an attachment left by earlier work in the same chunk.
        chunk.removeData(JobsAttachments.CHUNK_TAINT.get());
        helper.assertTrue(!chunk.hasData(JobsAttachments.CHUNK_TAINT.get()),
                "test precondition failed: chunk already has a taint attachment");

        // A plain setBlock, outside runNaturalRuntimeWrites, is the runtime placement path that
        // should taint this position.
        helper.assertTrue(level.setBlock(pos, stone, Block.UPDATE_ALL),
                "runtime stone placement was rejected by the level");
        helper.assertTrue(chunk.hasData(JobsAttachments.CHUNK_TAINT.get()),
                "the first tracked runtime write did not create a taint attachment");
        helper.assertTrue(TaintWriteInterceptor.isNonNatural(level, pos),
                "runtime-placed stone was not recorded as non-natural");

        final ServerPlayer player = makeMiner(helper);
        final JobsPlayerState jobs = JobsStateManager.get(player);
        final List<ItemEntity> drops = oneCobblestoneDrop(level, pos);
        runRewardEvents(level, pos, stone, player, drops);

        // The check is against exactly zero, so even a partial XP award for tainted stone fails
        // it.
        helper.assertTrue(jobs.progress(JobId.MINER).progress() == 0.0D,
                "runtime-placed stone awarded Miner XP");
        // The single cobblestone must stay a single item, with no multiplied drops.
        helper.assertTrue(totalCobblestone(drops) == 1,
                "runtime-placed stone drops were multiplied to " + totalCobblestone(drops));
        helper.succeed();
    }

    /**
     * Creates a new player with a random UUID at the centre of relative block (2, 1, 2) and adds
     * the Miner job at its starting progress, which the tests treat as level one.
     */
    private static ServerPlayer makeMiner(final GameTestHelper helper) {
        final ServerPlayer player = new ServerPlayer(
                helper.getLevel().getServer(),
                helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "jobs-miner-test"),
                ClientInformation.createDefault());
        final BlockPos position = helper.absolutePos(new BlockPos(2, 1, 2));
        player.setPos(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D);
        JobsStateManager.get(player).addJob(JobId.MINER);
        return player;
    }

    /**
     * Returns a mutable list holding one cobblestone entity at the block centre. onDrops works on
     * this list and its stacks, and the tests read the result back from it.
     */
    private static List<ItemEntity> oneCobblestoneDrop(final ServerLevel level, final BlockPos pos) {
        final List<ItemEntity> drops = new ArrayList<>();
        drops.add(new ItemEntity(level,
                pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                new ItemStack(Items.COBBLESTONE)));
        return drops;
    }

    private static void runRewardEvents(
            final ServerLevel level,
            final BlockPos pos,
            final BlockState state,
            final ServerPlayer player,
            final List<ItemEntity> drops) {
        // Break is handled before drops, the order the game uses when a player breaks a block. The
        // drops event has no block entity and uses an iron pickaxe as the tool.
        MinerHandler.onBreak(new BlockEvent.BreakEvent(level, pos, state, player));
        MinerHandler.onDrops(new BlockDropsEvent(
                level, pos, state, null, drops, player, new ItemStack(Items.IRON_PICKAXE)));
    }

    /**
     * Sums stack counts over every cobblestone entity, so the total reflects both larger stacks
     * and added entities.
     */
    private static int totalCobblestone(final List<ItemEntity> drops) {
        return drops.stream()
                .filter(entity -> entity.getItem().is(Items.COBBLESTONE))
                .mapToInt(entity -> entity.getItem().getCount())
                .sum();
    }
}
