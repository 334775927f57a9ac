/*
 * Tests the Farmer job and the plant-ownership records it relies on, by placing blocks and posting
 * NeoForge events on a shared test server. Planting stores the planter in the chunk, and that
 * record drives both the planting XP and the growth multiplier that the crop-growth and
 * feature-growth handlers read. Harvesting, by breaking or by right-click, pays XP, multiplies
 * drops and clears or rewrites the record. Each test puts its players and blocks in its own x
 * range so they don't meet. Tests that change server config or data packs restore them in finally
 * blocks, because the later assertions depend on the defaults.
 */
package dev.pellavex.sympatheticjobs;

import static dev.pellavex.sympatheticjobs.TestGame.told;
import static dev.pellavex.sympatheticjobs.TestGame.xp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.ability.AbilityDispatcher;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.BlockOwnership;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.FarmerAura;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.state.JobProgress;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.BonemealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.BlockGrowFeatureEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class FarmerJobTest {
    /**
     * Age 0 wheat, its default state.
     */
    private static final BlockState YOUNG_WHEAT = Blocks.WHEAT.defaultBlockState();
    /**
     * Wheat at age 7, the top stage, which the harvest tests use as ripe.
     */
    private static final BlockState RIPE_WHEAT = YOUNG_WHEAT.setValue(CropBlock.AGE, 7);

    /** A player standing alone at (x, 64, z), holding the job at the level (none when job is null). */
    static ServerPlayer player(String name, JobId job, int level, int x, int z) {
        // Adding 0.5 to x and z stands the player in the middle of the block column.
        return TestGame.worker(name, job, level, x + 0.5, z + 0.5);
    }

    /** Places the block as the player would: set, then the place event. */
    private static void plant(ServerPlayer player, BlockPos pos, BlockState state) {
        // A bare setBlock posts no place event, so the event is posted by hand after the block is
        // in the level, as a real placement would do.
        player.serverLevel().setBlock(pos, state, Block.UPDATE_ALL);
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player.serverLevel(), pos, state, player));
    }

    /**
     * Adds up the stack counts of matching item entities within one block of pos, so a drop split
     * into several entities still counts in full.
     */
    private static int dropped(ServerLevel level, BlockPos pos, Item item) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1, 1, 1), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void plantingRecordsTheOwnerAndPaysAFarmerXp() {
        ServerPlayer farmer = player("FarmPlanter", JobId.FARMER, 1, 1000, 0);
        ServerLevel level = farmer.serverLevel();
        BlockPos crop = new BlockPos(1000, 64, 2);
        plant(farmer, crop, YOUNG_WHEAT);

        // The owner record lives in a chunk data attachment and is keyed by block position.
        assertEquals(farmer.getUUID(), level.getChunkAt(crop).getData(JobsAttachments.PLANT_OWNERS.get()).ownerOf(crop));
        // A level 1 Farmer's own crop grows at the natural rate of 1.0.
        assertEquals(1.0, BlockOwnership.growthMultiplier(level, crop), 1e-9);
        // Planting pays 5 Farmer XP.
        assertEquals(5.0, xp(farmer, JobId.FARMER), 1e-9);
        // Nether wart is no CropBlock; the farmer_crop tag makes it a crop.
        BlockPos wart = new BlockPos(1000, 64, 3);
        plant(farmer, wart, Blocks.NETHER_WART.defaultBlockState());
        assertEquals(farmer.getUUID(), BlockOwnership.ownerOf(level, wart));
        // A second crop pays another 5, for 10 in total.
        assertEquals(10.0, xp(farmer, JobId.FARMER), 1e-9);
        // A crop the world puts on top of an owned one, with no planter, inherits its record.
        level.setBlock(crop.above(), YOUNG_WHEAT, Block.UPDATE_ALL);
        assertEquals(farmer.getUUID(), BlockOwnership.ownerOf(level, crop.above()));

        // A sapling records its planter at the Lumberjack rate (0.1 without the job), with no Farmer XP.
        BlockPos sapling = new BlockPos(1000, 64, 4);
        plant(farmer, sapling, Blocks.OAK_SAPLING.defaultBlockState());
        assertEquals(farmer.getUUID(), BlockOwnership.ownerOf(level, sapling));
        assertEquals(0.1, BlockOwnership.growthMultiplier(level, sapling), 1e-9);
        // Still 10 XP: a sapling pays no Farmer XP.
        assertEquals(10.0, xp(farmer, JobId.FARMER), 1e-9);

        ServerPlayer lumberjack = player("SaplingPlanter", JobId.LUMBERJACK, 1, 1000, 10);
        BlockPos oak = new BlockPos(1000, 64, 12);
        plant(lumberjack, oak, Blocks.OAK_SAPLING.defaultBlockState());
        // A level 1 Lumberjack's sapling grows at 2.0.
        assertEquals(2.0, BlockOwnership.growthMultiplier(level, oak), 1e-9);

        // No job: the crop is still owned, slowed to 0.1, and nothing is paid. Stone records nothing.
        ServerPlayer nobody = player("JoblessPlanter", null, 0, 1000, 20);
        BlockPos slow = new BlockPos(1000, 64, 22);
        plant(nobody, slow, YOUNG_WHEAT);
        assertEquals(0.1, BlockOwnership.growthMultiplier(level, slow), 1e-9);
        BlockPos stone = new BlockPos(1000, 64, 23);
        plant(nobody, stone, Blocks.STONE.defaultBlockState());
        // Stone is neither a crop nor a sapling, so nothing is recorded.
        assertNull(BlockOwnership.ownerOf(level, stone));
    }

    @Test
    void breakingARipeCropPaysHarvestXpAndMultipliesItsDrops() {
        ServerPlayer farmer = player("FarmBreaker", JobId.FARMER, 1, 1100, 0);
        ServerLevel level = farmer.serverLevel();
        BlockPos ripe = new BlockPos(1100, 64, 3);
        // The crop is planted already ripe so that the break below counts as a harvest; planting
        // XP is left out by measuring from before.
        plant(farmer, ripe, RIPE_WHEAT);
        double before = xp(farmer, JobId.FARMER);

        // destroyBlock runs a full player break, with break events and loot drops.
        assertTrue(farmer.gameMode.destroyBlock(ripe));
        // Level 1 doubles the drops: 1 wheat + 2 seeds become 2 + 4, and the owner record goes with the crop.
        assertEquals(2, dropped(level, ripe, Items.WHEAT));
        assertEquals(4, dropped(level, ripe, Items.WHEAT_SEEDS));
        // The harvest pays 10 Farmer XP.
        assertEquals(10.0, xp(farmer, JobId.FARMER) - before, 1e-9);
        assertNull(BlockOwnership.ownerOf(level, ripe));

        // A young crop pays nothing and drops its one seed.
        BlockPos young = new BlockPos(1100, 64, 8);
        plant(farmer, young, YOUNG_WHEAT);
        double after = xp(farmer, JobId.FARMER);
        farmer.gameMode.destroyBlock(young);
        assertEquals(1, dropped(level, young, Items.WHEAT_SEEDS));
        // Unchanged XP: breaking a young crop pays nothing.
        assertEquals(after, xp(farmer, JobId.FARMER), 1e-9);
    }

    @Test
    void rightClickingARipeCropHarvestsTheAreaAndReplants() {
        // Level 5: radius 1, so the 3x3 around the click.
        ServerPlayer farmer = player("FarmClicker", JobId.FARMER, 5, 1200, 0);
        ServerLevel level = farmer.serverLevel();
        BlockPos center = new BlockPos(1200, 64, 5);
        for (int dx = -1; dx <= 1; dx++) {
            // Fills the 3x3 around the center with ripe wheat.
            for (int dz = -1; dz <= 1; dz++) level.setBlock(center.offset(dx, 0, dz), RIPE_WHEAT, Block.UPDATE_ALL);
        }
        BlockPos young = center.offset(1, 0, 1);
        // One corner goes back to age 3, so the harvest has to skip it.
        level.setBlock(young, YOUNG_WHEAT.setValue(CropBlock.AGE, 3), Block.UPDATE_ALL);
        double before = xp(farmer, JobId.FARMER);

        // post returns the same event instance, so its cancel state and result can be read after
        // the handlers have run.
        PlayerInteractEvent.RightClickBlock click = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(farmer, InteractionHand.MAIN_HAND, center, null));

        // The handler cancels the click with SUCCESS, so the normal block use does not follow.
        assertTrue(click.isCanceled());
        assertEquals(InteractionResult.SUCCESS, click.getCancellationResult());
        // Eight ripe crops are harvested at 10 XP each, which makes 80.
        assertEquals(80.0, xp(farmer, JobId.FARMER) - before, 1e-9);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                if (pos.equals(young)) continue;
                assertEquals(YOUNG_WHEAT, level.getBlockState(pos));
                // Each replanted crop is recorded as owned by the farmer who clicked.
                assertEquals(farmer.getUUID(), BlockOwnership.ownerOf(level, pos));
            }
        }
        // The young corner keeps its age 3.
        assertEquals(3, level.getBlockState(young).getValue(CropBlock.AGE));

        // Clicking a young crop harvests nothing and leaves the click alone.
        PlayerInteractEvent.RightClickBlock miss = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(farmer, InteractionHand.MAIN_HAND, young, null));
        // Not cancelled, so the normal click handling goes on.
        assertFalse(miss.isCanceled());
        assertEquals(3, level.getBlockState(young).getValue(CropBlock.AGE));

        // A ripe cocoa pod on the east side of its log is replanted on the same side.
        BlockPos pod = center.offset(3, 0, 0);
        // Cocoa counts its age in AGE_2 and is ripe at 2.
        level.setBlock(pod, Blocks.COCOA.defaultBlockState().setValue(BlockStateProperties.AGE_2, 2)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), Block.UPDATE_ALL);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(farmer, InteractionHand.MAIN_HAND, pod, null));
        // Replanting resets the pod to age 0 and keeps its facing.
        assertEquals(0, level.getBlockState(pod).getValue(BlockStateProperties.AGE_2));
        assertEquals(Direction.EAST, level.getBlockState(pod).getValue(BlockStateProperties.HORIZONTAL_FACING));
    }

    @Test
    void cropGrowthIsScaledByItsOwner() {
        ServerPlayer master = player("FarmMaster", JobId.FARMER, 15, 1300, 0);
        ServerPlayer novice = player("FarmNovice", JobId.FARMER, 1, 1300, 10);
        ServerPlayer nobody = player("FarmNobody", null, 0, 1300, 20);
        ServerLevel level = master.serverLevel();
        BlockPos fast = new BlockPos(1300, 64, 1);
        BlockPos plain = new BlockPos(1300, 64, 11);
        BlockPos slow = new BlockPos(1300, 64, 21);
        plant(master, fast, YOUNG_WHEAT);
        plant(novice, plain, YOUNG_WHEAT);
        plant(nobody, slow, YOUNG_WHEAT);

        // A level-15 Farmer's crop grows three stages in one growth step, replacing the natural one.
        CropGrowEvent.Pre boosted = NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(level, fast, YOUNG_WHEAT));
        assertEquals(CropGrowEvent.Pre.Result.DO_NOT_GROW, boosted.getResult());
        // From age 0, three stages make age 3.
        assertEquals(3, level.getBlockState(fast).getValue(CropBlock.AGE));
        // Level 1 is natural growth, left alone.
        CropGrowEvent.Pre natural = NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(level, plain, YOUNG_WHEAT));
        // DEFAULT leaves the growth step to the game.
        assertEquals(CropGrowEvent.Pre.Result.DEFAULT, natural.getResult());
        // A non-Farmer's crop keeps about one growth step in ten, and its feature growth is mostly cancelled.
        int stopped = 0;
        int cancelled = 0;
        // A hundred trials at a 90% stop chance should land well inside the open 70 to 100 bounds
        // checked below.
        for (int i = 0; i < 100; i++) {
            if (NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(level, slow, YOUNG_WHEAT)).getResult()
                    == CropGrowEvent.Pre.Result.DO_NOT_GROW) stopped++;
            if (NeoForge.EVENT_BUS.post(new BlockGrowFeatureEvent(level, slow)).isCanceled()) cancelled++;
            // Each round also checks that the level-15 Farmer's crop never has its feature growth
            // cancelled.
            assertFalse(NeoForge.EVENT_BUS.post(new BlockGrowFeatureEvent(level, fast)).isCanceled());
        }
        // The upper bound is open, so a crop whose growth is never kept also fails.
        assertTrue(stopped > 70 && stopped < 100, "stopped " + stopped);
        assertTrue(cancelled > 70 && cancelled < 100, "cancelled " + cancelled);
    }

    @Test
    void boneMealFollowsTheGrowthSettings() {
        ServerPlayer player = player("FarmBonemeal", JobId.FARMER, 1, 1400, 0);
        BlockPos pos = new BlockPos(1400, 64, 1);
        // Defaults: rapid growth is disabled, so bone meal is refused.
        assertTrue(NeoForge.EVENT_BUS.post(new BonemealEvent(player, player.level(), pos)).isCanceled());
        try {
            JobsServerConfig.DISABLE_RAPID_GROWTH.set(false);
            // Turning off the rapid-growth switch alone still refuses bone meal; ALLOW_BONE_MEAL
            // has to be on as well.
            assertTrue(NeoForge.EVENT_BUS.post(new BonemealEvent(player, player.level(), pos)).isCanceled());
            JobsServerConfig.ALLOW_BONE_MEAL.set(true);
            assertFalse(NeoForge.EVENT_BUS.post(new BonemealEvent(player, player.level(), pos)).isCanceled());
        } finally {
            // Restores the defaults that the first assertion relied on, for the tests that follow.
            JobsServerConfig.DISABLE_RAPID_GROWTH.set(true);
            JobsServerConfig.ALLOW_BONE_MEAL.set(false);
        }
    }

    @Test
    void theAuraCastGrowsNearbyCropsForItsWindowThenCoolsDown() {
        // Level 25: 400 ticks, a 30% chance per second of 3 stages per crop.
        ServerPlayer farmer = player("FarmAura", JobId.FARMER, 25, 1500, 0);
        ServerLevel level = farmer.serverLevel();
        // Three crops a few blocks from the farmer at x 1500.
        List<BlockPos> crops = List.of(new BlockPos(1502, 64, 0), new BlockPos(1498, 64, 3), new BlockPos(1500, 64, -4));
        crops.forEach(pos -> level.setBlock(pos, YOUNG_WHEAT, Block.UPDATE_ALL));

        // The payload comes from the most recently joined player's client, here the farmer; bare's
        // press later in this test relies on the same rule.
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());

        JobsPlayerState state = JobsStateManager.get(farmer);
        assertTrue(told(farmer, "message.sympatheticjobs.aura_started", 3));
        assertTrue(state.hasOpenWindow(FarmerAura.AURA_WINDOW, level.getGameTime()));
        assertTrue(state.cooldownRemaining(AbilityDispatcher.cooldownKey(JobId.FARMER), level.getGameTime()) > 0);
        // 401 ticks run past the 400-tick window, so it has closed by the time it is checked.
        TestGame.game().tick(401);
        // The sum only needs one crop to have grown, because each second rolls a 30% chance per
        // crop.
        assertTrue(crops.stream().mapToInt(pos -> level.getBlockState(pos).getValue(CropBlock.AGE)).sum() > 0);
        assertFalse(state.hasOpenWindow(FarmerAura.AURA_WINDOW, level.getGameTime()));

        // While cooling down a second cast is refused.
        farmer.getReceivedMessages().clear();
        // 799 ticks are 39.95 seconds, and the message shows whole seconds only, so 39s.
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        // Level 25 cools down for 1200 ticks; 799 are left, shown as 39 s.
        assertTrue(told(farmer, "message.sympatheticjobs.on_cooldown", "39s"));
        assertFalse(state.hasOpenWindow(FarmerAura.AURA_WINDOW, level.getGameTime()));

        // No growable crop in range: told so, and no cooldown starts.
        ServerPlayer bare = player("FarmAuraBare", JobId.FARMER, 1, 1600, 0);
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertTrue(told(bare, "message.sympatheticjobs.aura_no_crops"));
        // A refused cast leaves the cooldown at 0.
        assertEquals(0, JobsStateManager.get(bare).cooldownRemaining(
                AbilityDispatcher.cooldownKey(JobId.FARMER), level.getGameTime()));
    }

    @Test
    void eachAuraSecondGoesOnThroughTheStoredCrops() throws Throwable {
        ServerPlayer farmer = player("FarmAuraBudget", JobId.FARMER, 25, 1700, 0);
        ServerLevel level = farmer.serverLevel();
        List<BlockPos> crops = List.of(new BlockPos(1701, 64, 2), new BlockPos(1702, 64, 2), new BlockPos(1703, 64, 2),
                new BlockPos(1704, 64, 2), new BlockPos(1705, 64, 2), new BlockPos(1706, 64, 2));
        crops.forEach(pos -> level.setBlock(pos, YOUNG_WHEAT, Block.UPDATE_ALL));
        // Keeps the configured budget so that finally can put it back.
        int budget = JobsServerConfig.AURA_TICK_BUDGET.get();
        // A budget of 2 lets each aura second handle only two crops, so six crops need three
        // seconds.
        JobsServerConfig.AURA_TICK_BUDGET.set(2);
        try {
            // The temporary data pack sets the chance to 1.0, so every crop visited grows and the
            // check does not depend on luck.
            TestGame.withDataPack("data/sympatheticjobs/sympatheticjobs/jobs/farmer.json",
                    "{\"brackets\": [{\"min_level\": 1, \"max_level\": 25, \"values\": {\"aura_chance_per_second\": 1.0}}]}", file -> {
                PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
                // Two crops a second, each second after the last: all six have grown within three seconds.
                TestGame.game().tick(60);
                assertTrue(crops.stream().allMatch(pos -> level.getBlockState(pos).getValue(CropBlock.AGE) > 0));
            });
        } finally {
            JobsServerConfig.AURA_TICK_BUDGET.set(budget);
        }
    }
}
