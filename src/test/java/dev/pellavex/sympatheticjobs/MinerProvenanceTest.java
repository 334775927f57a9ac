/*
 * Tests the miner job and the block provenance tracking it relies on. Natural blocks are written
 * with a plain setBlock; place also calls TaintWriteInterceptor.onServerBlockWrite to act as a
 * player's placement. LumberjackTest reuses place and attribute. Helpers read miner XP and sum the
 * cobblestone items near a position. The tests check the XP for each ore tier and for
 * legacy-tagged ores, that placed stone, drop events with no claimed break and jobless players get
 * no bonus, and that the per-chunk ledger marks and unmarks blocks and flags the whole chunk once
 * one section passes its cap.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.api.NonNaturalMarker;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.provenance.ChunkTaintLedger;
import dev.pellavex.sympatheticjobs.common.provenance.TaintWriteInterceptor;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class MinerProvenanceTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    /** A player's placement: the write, then what LevelSetBlockMixin calls after a successful write. */
    static void place(ServerLevel level, BlockPos pos, BlockState state) {
        // The assertion makes sure the write really changed the block before the interceptor
        // records it.
        assertTrue(level.setBlock(pos, state, Block.UPDATE_ALL));
        TaintWriteInterceptor.onServerBlockWrite(level, pos, state);
    }

    static double attribute(ServerPlayer player, String path) {
        // Attributes live under the sympathetic_attributes namespace; orElseThrow fails the test
        // if the attribute is not registered.
        return player.getAttributeValue(BuiltInRegistries.ATTRIBUTE
                .getHolder(ResourceLocation.fromNamespaceAndPath("sympathetic_attributes", path)).orElseThrow());
    }

    private static ServerPlayer miner(String name) {
        ServerPlayer player = TestGame.join(name);
        PacketDistributor.sendToServer(new JobsPayloads.SelectJob(JobId.MINER));
        return player;
    }

    private static double xp(ServerPlayer player) {
        return JobsStateManager.get(player).progress(JobId.MINER).progress();
    }

    /** Breaks a block put there by world generation (no hook) and gives the XP it paid. */
    private static double breakNatural(ServerPlayer player, BlockPos pos, BlockState state) {
        // No interceptor call follows, so the block counts as natural.
        player.serverLevel().setBlock(pos, state, Block.UPDATE_ALL);
        double before = xp(player);
        assertTrue(player.gameMode.destroyBlock(pos));
        // The XP is returned as a difference, so whatever earlier breaks paid does not matter.
        return xp(player) - before;
    }

    private static int cobblestoneAt(ServerLevel level, BlockPos pos) {
        // Inflating the block's box by 0.5 catches the items spawned at the broken block; the
        // stack counts are summed.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(0.5), e -> e.getItem().is(Items.COBBLESTONE))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void aMinerBreakingNaturalStoneEarnsXpAndTripledCobblestoneAndHasMiningSpeed() {
        ServerPlayer player = miner("MinerJob");
        // A fresh miner has 1.25 mining speed.
        assertEquals(1.25, attribute(player, "mining_speed"), 1e-9);

        BlockPos pos = new BlockPos(1000, 10, 1000);
        // One natural stone pays 1 XP and drops 3 cobblestone, against the 1 that placed stone or
        // a jobless player gets.
        assertEquals(1.0, breakNatural(player, pos, STONE), 1e-9);
        assertEquals(3, cobblestoneAt(player.serverLevel(), pos));
    }

    @Test
    void eachTierPaysItsXpAndACommonOreTheConfiguredXpWhileEnabled() {
        ServerPlayer player = miner("MinerTiers");
        // x is incremented after each break, so every break uses its own position.
        int x = 1010;
        // The tiers pay 3, 6, 15 and 25 XP.
        assertEquals(3.0, breakNatural(player, new BlockPos(x++, 10, 1000), Blocks.COAL_ORE.defaultBlockState()), 1e-9);
        assertEquals(6.0, breakNatural(player, new BlockPos(x++, 10, 1000), Blocks.IRON_ORE.defaultBlockState()), 1e-9);
        assertEquals(15.0, breakNatural(player, new BlockPos(x++, 10, 1000), Blocks.DIAMOND_ORE.defaultBlockState()), 1e-9);
        assertEquals(25.0, breakNatural(player, new BlockPos(x++, 10, 1000), Blocks.ANCIENT_DEBRIS.defaultBlockState()), 1e-9);
        // Another mod's ore, only under the legacy forge:ores tag (test data): it pays commonOreXp, and nothing with the
        // compatibility off.
        BlockState tin = Registry.register(BuiltInRegistries.BLOCK, "othermod:tin_ore", new Block()).defaultBlockState();
        // The data reload lets the test data's tags apply to the newly registered block.
        TestGame.game().reloadData();
        // The configured commonOreXp pays 6.0 here.
        assertEquals(6.0, breakNatural(player, new BlockPos(x++, 10, 1000), tin), 1e-9);
        JobsServerConfig.MINER_COMMON_ORE_COMPATIBILITY_ENABLED.set(false);
        try {
            assertEquals(0.0, breakNatural(player, new BlockPos(x++, 10, 1000), tin), 1e-9);
        } finally {
            // Compatibility is switched back on even if the assertion fails, so other tests see
            // the default.
            JobsServerConfig.MINER_COMMON_ORE_COMPATIBILITY_ENABLED.set(true);
        }
        // A save held for legacy acknowledgement pays nothing.
        JobsServerConfig.MINER_REQUIRE_LEGACY_ACKNOWLEDGEMENT.set(true);
        try {
            // Even natural stone pays nothing while legacy acknowledgement is required.
            assertEquals(0.0, breakNatural(player, new BlockPos(x, 10, 1000), STONE), 1e-9);
        } finally {
            JobsServerConfig.MINER_REQUIRE_LEGACY_ACKNOWLEDGEMENT.set(false);
        }
    }

    @Test
    void placedStoneTokenlessDropsAndPlayersWithoutTheJobGetNothing() {
        ServerPlayer player = miner("MinerRules");
        ServerLevel level = player.serverLevel();

        BlockPos placed = new BlockPos(1020, 10, 1000);
        place(level, placed, STONE);
        assertTrue(player.gameMode.destroyBlock(placed));
        // Placed stone pays no XP and its drop stays at a single cobblestone.
        assertEquals(0.0, xp(player), 1e-9);
        assertEquals(1, cobblestoneAt(level, placed));

        // Drops with no break before them, and a second drop event after a claimed break.
        BlockPos natural = new BlockPos(1022, 10, 1000);
        level.setBlock(natural, STONE, Block.UPDATE_ALL);
        // Drops with no break before them keep their single cobblestone.
        assertEquals(1, postDrops(player, natural));
        assertEquals(1.0, breakNatural(player, natural, STONE), 1e-9);
        // After the break, a second drop event at the same spot gets no tripling either; the bonus
        // applies once, to the break it belongs to.
        assertEquals(1, postDrops(player, natural));
        // Only the breakNatural call paid XP, 1.0 in total.
        assertEquals(1.0, xp(player), 1e-9);

        ServerPlayer jobless = TestGame.join("NoJobMiner");
        BlockPos other = new BlockPos(1024, 10, 1000);
        level.setBlock(other, STONE, Block.UPDATE_ALL);
        assertTrue(jobless.gameMode.destroyBlock(other));
        // A player without the miner job earns nothing and gets the plain single drop.
        assertEquals(0.0, xp(jobless), 1e-9);
        assertEquals(1, cobblestoneAt(level, other));
    }

    /** Posts the drops of one natural stone as the game would, without a break; gives the cobblestone left. */
    private static int postDrops(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        // The list is mutable so event handlers can change it; the count is summed after the event
        // has run.
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(level, pos.getX(), pos.getY(), pos.getZ(),
                new ItemStack(Items.COBBLESTONE))));
        // No block entity and an empty tool are passed, as for a bare stone broken by hand.
        NeoForge.EVENT_BUS.post(new BlockDropsEvent(level, pos, STONE, null, drops, player, ItemStack.EMPTY));
        return drops.stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void theLedgerMarksPlacedTrackedBlocksCapsASectionAndUnmarks() {
        ServerLevel level = TestGame.game().server.overworld();
        // TagsUpdatedEvent at the start published the tracked set.
        assertFalse(TaintWriteInterceptor.currentFingerprint().isEmpty());

        BlockPos pos = new BlockPos(1040, 10, 1040);
        LevelChunk chunk = level.getChunkAt(pos);
        place(level, pos.above(), Blocks.OAK_LEAVES.defaultBlockState());
        // Leaves are not tracked, so writing them creates no ledger attachment on the chunk.
        assertFalse(chunk.hasData(JobsAttachments.CHUNK_TAINT.get()), "an untracked write makes no ledger");
        place(level, pos, STONE);
        assertTrue(chunk.hasData(JobsAttachments.CHUNK_TAINT.get()));
        assertTrue(NonNaturalMarker.isNonNatural(level, pos));
        assertFalse(NonNaturalMarker.isNonNatural(level, pos.above()));
        // Overwriting with an untracked block unmarks it; so does a natural runtime write.
        place(level, pos, Blocks.AIR.defaultBlockState());
        assertFalse(TaintWriteInterceptor.isNonNatural(level, pos));
        place(level, pos, STONE);
        // A write inside runNaturalRuntimeWrites counts as natural and clears the mark even though
        // it goes through the interceptor.
        TaintWriteInterceptor.runNaturalRuntimeWrites(() -> place(level, pos, Blocks.OAK_LOG.defaultBlockState()));
        assertFalse(TaintWriteInterceptor.isNonNatural(level, pos));
        place(level, pos, STONE);
        // Placing stone again marks the block once more.
        assertTrue(TaintWriteInterceptor.isNonNatural(level, pos));
        // The API marks any block; unknown input and unloaded positions count as non-natural.
        NonNaturalMarker.markNonNatural(level, pos.above());
        assertTrue(NonNaturalMarker.isNonNatural(level, pos.above()));
        // A null position counts as non-natural.
        assertTrue(NonNaturalMarker.isNonNatural(level, null));
        // Y 400 is above the world's build height, and that position counts as non-natural.
        assertTrue(TaintWriteInterceptor.isNonNatural(level, new BlockPos(0, 400, 0)));

        // Past the cap in one section the whole chunk is flagged, and unmarking cannot lift it.
        BlockPos corner = new BlockPos(1056, 0, 1056);
        int cap = JobsServerConfig.TAINT_DENSE_CAP_PER_SECTION.get();
        JobsServerConfig.TAINT_DENSE_CAP_PER_SECTION.set(64);
        try {
            // i % 16 and i / 16 fill a 16 by 4 patch at y 0; for example i = 63 gives offset (15,
            // 0, 3). That is exactly 64 marks, up to the cap but not past it.
            for (int i = 0; i < 64; i++) place(level, corner.offset(i % 16, 0, i / 16), STONE);
            // The same ledger instance is checked again after the 65th write, so the whole-chunk
            // flag has to change on this object.
            ChunkTaintLedger ledger = level.getChunkAt(corner).getData(JobsAttachments.CHUNK_TAINT.get());
            assertFalse(ledger.isWholeChunkTainted());
            // corner.above(40) was never marked, so it stays natural while the chunk is not
            // flagged.
            assertFalse(TaintWriteInterceptor.isNonNatural(level, corner.above(40)));
            // y 1 is in the same section as y 0, so this is the 65th mark there, one past the cap.
            place(level, corner.offset(0, 1, 0), STONE);
            assertTrue(ledger.isWholeChunkTainted());
            assertTrue(TaintWriteInterceptor.isNonNatural(level, corner.above(40)));
            TaintWriteInterceptor.clearMark(level, corner);
            // clearMark on a marked block leaves it non-natural, because the whole-chunk flag
            // stays.
            assertTrue(TaintWriteInterceptor.isNonNatural(level, corner));
        } finally {
            JobsServerConfig.TAINT_DENSE_CAP_PER_SECTION.set(cap);
        }
    }
}
