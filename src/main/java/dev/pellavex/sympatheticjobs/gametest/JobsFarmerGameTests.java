/*
 * Game tests for the Farmer job. One checks that a crop's growth multiplier is captured from the
 * planter's job and level when the crop is marked, and that the pre-growth handler denies growth
 * at the expected rate. The other right-click harvests a mature, optional tomato crop and checks
 * that it is replanted and that its drops carry no food-quality marking. Both tests build their
 * own farmland, crops and server players through the private helpers at the bottom, and call the
 * mod's handlers directly with hand-built events instead of waiting for the game to fire them. The
 * second test changes a global server config value and restores it before returning.
 */
package dev.pellavex.sympatheticjobs.gametest;

import com.mojang.authlib.GameProfile;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookUntouchedFoodMarker;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.BlockOwnership;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.CropSupport;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.FarmerHarvestHandler;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.GrowthRateHandler;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.state.JobProgress;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;

@GameTestHolder("sympatheticjobs")
public final class JobsFarmerGameTests {
    /**
     * Registry ids of an optional third-party tomato crop and its item; when either is not
     * registered, the tomato test passes without checking anything.
     */
    private static final ResourceLocation PAM_TOMATO_CROP =
            ResourceLocation.fromNamespaceAndPath("pamhc2crops", "pamtomatocrop");
    private static final ResourceLocation PAM_TOMATO_ITEM =
            ResourceLocation.fromNamespaceAndPath("pamhc2crops", "tomatoitem");

    private JobsFarmerGameTests() {
    }

    /**
     * All work runs synchronously inside this one call, so the test either succeeds or throws on
     * its first tick, well within the 100-tick timeout.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void cropOwnershipAppliesSlowdownAndFarmerBrackets(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos nonFarmerPos = cropPos(helper, 0, 1);
        final BlockPos farmerOnePos = cropPos(helper, 1, 1);
        final BlockPos farmerFivePos = cropPos(helper, 2, 1);
        final BlockPos farmerFifteenPos = cropPos(helper, 1, 2);
        // The outsider never gets the Farmer job, so the crop it marks is the non-Farmer case.
        final ServerPlayer outsider = makePlayer(helper, "jobs-farmer-outsider");
        final ServerPlayer farmer = makePlayer(helper, "jobs-farmer-owner");
        final JobsPlayerState farmerState = JobsStateManager.get(farmer);
        farmerState.addJob(JobId.FARMER);
        BlockOwnership.markPlantedBy(level, nonFarmerPos, outsider);
        // farmerOnePos is marked while the newly added job still has its starting progress, which
        // the asserts below treat as level one.
        BlockOwnership.markPlantedBy(level, farmerOnePos, farmer);
        // Level 5 is set after farmerOnePos is marked, and level 15 after farmerFivePos. The later
        // asserts pass only if markPlantedBy stores the multiplier at marking time instead of
        // reading the planter's current level on each lookup.
        farmerState.setProgress(JobId.FARMER, new JobProgress(5, 0.0D));
        BlockOwnership.markPlantedBy(level, farmerFivePos, farmer);
        farmerState.setProgress(JobId.FARMER, new JobProgress(15, 0.0D));
        BlockOwnership.markPlantedBy(level, farmerFifteenPos, farmer);
        // Expected brackets are 0.1x with no Farmer job, 1x at level one, 2x at level five and 3x
        // at level fifteen. close allows only rounding error.
        helper.assertTrue(close(BlockOwnership.growthMultiplier(level, nonFarmerPos), 0.1D),
                "non-Farmer crop did not snapshot the 0.1x growth rate");
        helper.assertTrue(close(BlockOwnership.growthMultiplier(level, farmerOnePos), 1.0D),
                "level-one Farmer crop did not snapshot 1x growth");
        helper.assertTrue(close(BlockOwnership.growthMultiplier(level, farmerFivePos), 2.0D),
                "level-five Farmer crop did not snapshot 2x growth");
        helper.assertTrue(close(BlockOwnership.growthMultiplier(level, farmerFifteenPos), 3.0D),
                "level-fifteen Farmer crop did not snapshot 3x growth");

        int denied = 0;
        for (int attempt = 0; attempt < 1000; attempt++) {
            // A fresh Pre event is built for each attempt, so every counted result comes from
            // exactly one call to the handler.
            final CropGrowEvent.Pre event = new CropGrowEvent.Pre(
                    level, nonFarmerPos, level.getBlockState(nonFarmerPos));
            GrowthRateHandler.onCropGrowPre(event);
            if (event.getResult() == CropGrowEvent.Pre.Result.DO_NOT_GROW) {
                denied++;
            }
        }
        // At 0.1x, about 900 of 1000 attempts should be denied. The standard deviation of that
        // count is about 9.5 (sqrt(1000 x 0.9 x 0.1)), so the 850..950 window spans more than five
        // deviations on each side, and a correct handler almost never fails it.
        helper.assertTrue(denied >= 850 && denied <= 950,
                "0.1x crop policy should reject about 90% of attempts, rejected " + denied);

        // An accelerated crop is expected to deny the outer growth attempt.
        final CropGrowEvent.Pre accelerated = new CropGrowEvent.Pre(
                level, farmerFivePos, level.getBlockState(farmerFivePos));
        // Only the outer event's result is asserted here; whether the crop actually aged is not
        // checked.
        GrowthRateHandler.onCropGrowPre(accelerated);
        helper.assertTrue(accelerated.getResult() == CropGrowEvent.Pre.Result.DO_NOT_GROW,
                "accelerated crop must replace the stale outer attempt with fresh nested attempts");
        helper.succeed();
    }

    /**
     * Uses the real registered crop, plus a server player with the Farmer job, to check that a
     * right-click harvest replants the crop and that the untouched-loot policy does not mark the
     * harvested tomatoes.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void pamTomatoRightClickReplantsAndStaysNormal(final GameTestHelper helper) {
        final Optional<Block> cropOptional = BuiltInRegistries.BLOCK.getOptional(PAM_TOMATO_CROP);
        final Optional<Item> tomatoOptional = BuiltInRegistries.ITEM.getOptional(PAM_TOMATO_ITEM);
        if (cropOptional.isEmpty() || tomatoOptional.isEmpty()) {
            // Pam's crops are optional; pass when they are not installed.
            helper.succeed();
            return;
        }

        final ServerLevel level = helper.getLevel();
        final Block crop = cropOptional.get();
        final Item tomato = tomatoOptional.get();
        final BlockPos pos = cropPos(helper, 1, 1);
        // ageProperty gives null for a crop it cannot handle; the assert then throws before age is
        // dereferenced.
        final IntegerProperty age = CropSupport.ageProperty(crop.defaultBlockState());
        helper.assertTrue(age != null, "Pam tomato crop exposes no supported age property");
        // The highest declared age is taken as mature rather than a fixed number, because age
        // ranges differ between crops.
        final int maxAge = age.getPossibleValues().stream().max(Integer::compareTo).orElseThrow();
        final BlockState mature = crop.defaultBlockState().setValue(age, maxAge);
        level.setBlock(pos, mature, Block.UPDATE_ALL);

        // The config value is shared by the whole server, so its previous value is saved here and
        // put back in finally, even when an assert throws.
        final boolean previousPolicy = JobsServerConfig.COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR.get();
        try {
            // Enable the untouched-loot policy for the test; restored in finally.
            JobsServerConfig.COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR.set(true);
            // With BLOCK_STATE in the context, as in a block harvest, markLoot must return false
            // and leave the stack without FOOD_QUALITY.
            final ItemStack harvestedProbe = new ItemStack(tomato);
            helper.assertTrue(!CookUntouchedFoodMarker.markLoot(harvestedProbe,
                            lootContext(level, mature))
                            && !harvestedProbe.has(JobsDataComponents.FOOD_QUALITY.get()),
                    "Pam tomato from a crop BLOCK_STATE context was marked Very Poor");
            final ItemStack chestProbe = new ItemStack(tomato);
            // Skipped when the item has no FOOD component. Otherwise, a context without
            // BLOCK_STATE, as chest or world loot has, must still be marked.
            if (chestProbe.has(DataComponents.FOOD)) {
                helper.assertTrue(CookUntouchedFoodMarker.markLoot(chestProbe, lootContext(level, null))
                                && chestProbe.has(JobsDataComponents.FOOD_QUALITY.get()),
                        "the same Pam tomato in world/chest loot should retain the untouched policy");
            }

            final ServerPlayer farmer = makePlayer(helper, "jobs-pam-farmer");
            JobsStateManager.get(farmer).addJob(JobId.FARMER);
            // The hit targets the top face at the block centre, as a click on the crop from above
            // would.
            final BlockHitResult hit = new BlockHitResult(
                    Vec3.atCenterOf(pos), Direction.UP, pos, false);
            FarmerHarvestHandler.onRightClickBlock(new PlayerInteractEvent.RightClickBlock(
                    farmer, InteractionHand.MAIN_HAND, pos, hit));

            // Replanting and drops are read back right after the handler call, so the handler must
            // change the level synchronously.
            final BlockState replanted = level.getBlockState(pos);
            helper.assertTrue(replanted.is(crop) && replanted.getValue(age) == 0,
                    "Pam tomato was harvested but not replanted at age 0");
            // Searches the crop's block box grown by 3 in every direction and keeps only entities
            // holding the tomato item.
            final List<ItemEntity> tomatoes = level.getEntitiesOfClass(
                    ItemEntity.class,
                    new AABB(pos).inflate(3.0D),
                    entity -> entity.getItem().is(tomato));
            final int count = tomatoes.stream().mapToInt(entity -> entity.getItem().getCount()).sum();
            // The harvest reserves one tomato for replanting, so this requires at least one tomato
            // left over to drop.
            helper.assertTrue(count > 0,
                    "Pam harvest produced no tomato after reserving one real planting item");
            helper.assertTrue(tomatoes.stream().noneMatch(entity -> entity.getItem()
                            .has(JobsDataComponents.FOOD_QUALITY.get())),
                    "Farmer-harvested Pam tomato carried Very Poor/Bad Taste metadata");
        } finally {
            JobsServerConfig.COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR.set(previousPolicy);
        }
        helper.succeed();
    }

    /**
     * Places farmland one block below relative (x, 1, z) and a default-state wheat crop on top of
     * it, then returns the absolute crop position. Every crop in the ownership test is therefore
     * age-0 wheat.
     */
    private static BlockPos cropPos(final GameTestHelper helper, final int x, final int z) {
        final BlockPos pos = helper.absolutePos(new BlockPos(x, 1, z));
        helper.getLevel().setBlock(pos.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        helper.getLevel().setBlock(pos, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    /**
     * Builds a server player with a random UUID, so players stay distinct even if a name repeats,
     * and stands it at the centre of relative block (1, 1, 0).
     */
    private static ServerPlayer makePlayer(final GameTestHelper helper, final String name) {
        final ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(),
                helper.getLevel(),
                new GameProfile(UUID.randomUUID(), name),
                ClientInformation.createDefault());
        final BlockPos position = helper.absolutePos(new BlockPos(1, 1, 0));
        player.setPos(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D);
        return player;
    }

    /**
     * Puts BLOCK_STATE into the context only when harvestedState is non-null; with null the
     * context has no parameters at all. Luck is 0 and no random sequence is named.
     */
    private static LootContext lootContext(
            final ServerLevel level, final BlockState harvestedState) {
        final Map<LootContextParam<?>, Object> parameters = new HashMap<>();
        if (harvestedState != null) {
            parameters.put(LootContextParams.BLOCK_STATE, harvestedState);
        }
        return new LootContext.Builder(new LootParams(
                level, parameters, Map.of(), 0.0F)).create(Optional.empty());
    }

    /**
     * An absolute tolerance of 1e-9 absorbs floating-point rounding in the multipliers.
     */
    private static boolean close(final double actual, final double expected) {
        return Math.abs(actual - expected) < 1.0E-9D;
    }
}
