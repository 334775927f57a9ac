/*
 * Tests the lumberjack job against the shared test game. The lumberjack helper equips an iron axe,
 * picks the job and switches its ability toggle on through payloads. Tests build oak trees with
 * setBlock and break a log through the player's game mode. With the toggle on, a break does not
 * happen at once: the felling runs on the next server tick, which is why chop ticks once after
 * destroyBlock. The checks cover doubled log drops and XP, logs marked as placed through
 * MinerProvenanceTest.place, the canopy rule, the configured log and radius limits, the toggle
 * off, and the axe perk following the held item.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class LumberjackTest {
    /**
     * isLog compares by reference, which works because block states are shared canonical
     * instances; it matches only this default oak log state.
     */
    private static final BlockState LOG = Blocks.OAK_LOG.defaultBlockState();
    private static final BlockState LEAVES = Blocks.OAK_LEAVES.defaultBlockState();

    /** A generated oak of {@code height} logs with leaves around and above its top log. */
    private static void tree(ServerLevel level, BlockPos base, int height) {
        // Logs go from base up to base.above(height - 1).
        for (int y = 0; y < height; y++) level.setBlock(base.above(y), LOG, Block.UPDATE_ALL);
        BlockPos top = base.above(height - 1);
        // Five leaves: the four horizontal neighbours of the top log and the block above it. For
        // height 4 the top is base+3 and the canopy sits at y+3 and y+4.
        for (BlockPos leaf : new BlockPos[] {top.offset(1, 0, 0), top.offset(-1, 0, 0), top.offset(0, 0, 1),
                top.offset(0, 0, -1), top.above()}) {
            level.setBlock(leaf, LEAVES, Block.UPDATE_ALL);
        }
    }

    private static ServerPlayer lumberjack(String name) {
        ServerPlayer player = TestGame.join(name);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        // The job must be selected before the ability request, or the toggle would have no job to
        // switch.
        PacketDistributor.sendToServer(new JobsPayloads.SelectJob(JobId.LUMBERJACK));
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertTrue(JobsStateManager.get(player).lumberjackToggle());
        return player;
    }

    private static double xp(ServerPlayer player) {
        return JobsStateManager.get(player).progress(JobId.LUMBERJACK).progress();
    }

    private static boolean isLog(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos) == LOG;
    }

    /** The player breaks the log, then one server tick runs. */
    private static void chop(ServerPlayer player, BlockPos pos) {
        // The return value is ignored here; with the toggle on it is false, because the fell
        // happens on the next tick.
        player.gameMode.destroyBlock(pos);
        TestGame.game().tick(1);
    }

    @Test
    void theToggledLumberjackFellsTheTreeOnTheNextTickWithDoubledLogsAndXp() {
        ServerPlayer player = lumberjack("Lumberjack");
        ServerLevel level = player.serverLevel();
        // Holding the axe as a lumberjack gives 1.15 mining speed; theAxePerksFollowTheItemInHand
        // shows it drops to 1.0 without the axe.
        assertEquals(1.15, MinerProvenanceTest.attribute(player, "mining_speed"), 1e-9);

        BlockPos base = new BlockPos(2000, 64, 2000);
        tree(level, base, 4);
        // The origin log is still standing after destroyBlock; it only goes on the following tick.
        assertFalse(player.gameMode.destroyBlock(base), "the break waits for the fell");
        assertTrue(isLog(level, base));
        TestGame.game().tick(1);
        for (int y = 0; y < 4; y++) assertFalse(isLog(level, base.above(y)));
        // Four logs pay 4/3 XP, which is 1/3 per log, the same rate that gives 1.0 for three logs
        // in the next test.
        assertEquals(4.0 / 3.0, xp(player), 1e-9);
        int logs = level.getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(1, 5, 1), e -> e.getItem().is(Items.OAK_LOG))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
        // Four felled logs drop eight log items, two per log.
        assertEquals(8, logs);
    }

    @Test
    void placedLogsTheFellLimitsAndTheToggleKeepLogsStanding() {
        ServerPlayer player = lumberjack("LumberRules");
        ServerLevel level = player.serverLevel();

        // A placed log on top of a tree is not part of it; a placed origin fells nothing.
        BlockPos base = new BlockPos(2010, 64, 2000);
        tree(level, base, 3);
        // top.above() of a three-log tree is a leaf, so this log replaces canopy and is marked
        // placed through the interceptor.
        MinerProvenanceTest.place(level, base.above(3), LOG);
        chop(player, base);
        assertFalse(isLog(level, base.above(2)));
        assertTrue(isLog(level, base.above(3)));
        // Only the three generated logs pay, at 1/3 each.
        assertEquals(1.0, xp(player), 1e-9);
        BlockPos placed = new BlockPos(2020, 64, 2000);
        tree(level, placed, 3);
        // The tree already put LOG here, and setBlock with an unchanged state returns false, which
        // would fail place's assertion. Writing birch first makes the oak write a real change that
        // gets marked.
        MinerProvenanceTest.place(level, placed, Blocks.BIRCH_LOG.defaultBlockState());
        MinerProvenanceTest.place(level, placed, LOG);
        chop(player, placed);
        assertFalse(isLog(level, placed));
        // A placed origin fells nothing, so the log above it stays.
        assertTrue(isLog(level, placed.above()));

        // Logs without a canopy are no tree.
        BlockPos bare = new BlockPos(2030, 64, 2000);
        level.setBlock(bare, LOG, Block.UPDATE_ALL);
        level.setBlock(bare.above(), LOG, Block.UPDATE_ALL);
        chop(player, bare);
        // Two logs with no leaves are not treated as a tree, so the upper log stays.
        assertTrue(isLog(level, bare.above()));

        // More logs than treeFellMaxLogs aborts; logs past treeFellMaxRadius stay.
        int maxLogs = JobsServerConfig.TREE_FELL_MAX_LOGS.get();
        int maxRadius = JobsServerConfig.TREE_FELL_MAX_RADIUS.get();
        try {
            JobsServerConfig.TREE_FELL_MAX_LOGS.set(3);
            BlockPos tall = new BlockPos(2040, 64, 2000);
            tree(level, tall, 4);
            chop(player, tall);
            // A four-log tree exceeds the limit of 3, so the whole fell aborts rather than felling
            // three logs.
            assertTrue(isLog(level, tall.above()));
            // The log limit is restored before the radius case, so only the radius limit applies
            // there.
            JobsServerConfig.TREE_FELL_MAX_LOGS.set(maxLogs);

            JobsServerConfig.TREE_FELL_MAX_RADIUS.set(1);
            BlockPos wide = new BlockPos(2050, 64, 2000);
            tree(level, wide, 3);
            level.setBlock(wide.offset(1, 3, 0), LOG, Block.UPDATE_ALL);
            level.setBlock(wide.offset(2, 4, 0), LOG, Block.UPDATE_ALL);
            chop(player, wide);
            // The log one block out from the trunk is within radius 1 and is felled; the one two
            // blocks out stays.
            assertFalse(isLog(level, wide.offset(1, 3, 0)));
            assertTrue(isLog(level, wide.offset(2, 4, 0)));
        } finally {
            JobsServerConfig.TREE_FELL_MAX_LOGS.set(maxLogs);
            JobsServerConfig.TREE_FELL_MAX_RADIUS.set(maxRadius);
        }

        // With the toggle off only the broken log goes.
        TestGame.game().tick(5);
        // A second ActivateAbility flips the toggle off.
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertFalse(JobsStateManager.get(player).lumberjackToggle());
        BlockPos off = new BlockPos(2060, 64, 2000);
        tree(level, off, 3);
        double before = xp(player);
        chop(player, off);
        assertTrue(isLog(level, off.above()));
        // Without a fell the XP does not change.
        assertEquals(before, xp(player), 1e-9);
    }

    @Test
    void theAxePerksFollowTheItemInHand() {
        ServerPlayer player = lumberjack("LumberHands");
        player.getInventory().setItem(1, new ItemStack(Items.IRON_SWORD));
        // Selecting slot 1 puts the sword in the main hand; the axe set by the lumberjack helper
        // sits in slot 0.
        player.getInventory().selected = 1;
        // One tick runs so the perk can follow the new hand item before the attribute is read.
        TestGame.game().tick(1);
        assertEquals(1.0, MinerProvenanceTest.attribute(player, "mining_speed"), 1e-9);
        player.getInventory().selected = 0;
        TestGame.game().tick(1);
        assertEquals(1.15, MinerProvenanceTest.attribute(player, "mining_speed"), 1e-9);
    }
}
