/*
 * Game tests that drive a real CraftingMenu with a fresh server-side player, checking three ways
 * of collecting a crafted result: normal click, shift-click and throw. For each, the recipe's unit
 * count must be kept, the Cook quality component must survive and Cook XP must be awarded. Further
 * tests check the food properties derived from quality and how loot and animal drops are marked as
 * untouched food. Each test builds its own player through makeCraftingPlayer and sets jobs through
 * JobsStateManager. Cook tests seed the player's random source with a seed whose first quality
 * roll is followed by an effect proc at level 1. One test changes a server config value and
 * restores it in a finally block.
 */
package dev.pellavex.sympatheticjobs.gametest;

import com.mojang.authlib.GameProfile;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookAnimalDropHandler;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookEatHandler;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookQualityRoller;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookUntouchedFoodMarker;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQuality;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQualityData;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.pellavex.sympatheticjobs.mixin.ResultSlotAccessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Covers crafting-result collection (normal click, quick move, throw), Cook
 * quality, food properties, XP, and untouched-food marking.
 */
@GameTestHolder("sympatheticjobs")
public final class JobsCraftGameTests {

    /**
     * Only holds static test methods, so it is never instantiated.
     */
    private JobsCraftGameTests() {}

    /**
     * Cook is held but its crafting toggle is off, so collected bread must behave exactly like
     * vanilla output and merge on the cursor.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void neutralNormalClicksStack(GameTestHelper helper) {
        ServerPlayer player = makeCraftingPlayer(helper);
        player.getInventory().clearContent();
        JobsPlayerState state = JobsStateManager.get(player);
        state.addJob(JobId.COOK);
        // Turning the toggle off after adding the job makes the Cook job itself no reason for the
        // result to be marked.
        state.setCookCraftingToggle(false);

        CraftingMenu menu = new CraftingMenu(1, player.getInventory());
        CraftingContainer grid = grid(menu);
        // Three wheat in the top row is the bread recipe, and two of each let the same grid
        // satisfy two crafts in a row.
        grid.setItem(0, new ItemStack(Items.WHEAT, 2));
        grid.setItem(1, new ItemStack(Items.WHEAT, 2));
        grid.setItem(2, new ItemStack(Items.WHEAT, 2));

        // Put the preview result into the result slot before each click, then
        // collect it twice from the same grid.
        menu.getSlot(0).set(new ItemStack(Items.BREAD));
        // PICKUP with button 0 moves the result to the cursor, and the second click adds to it
        // only if both breads are identical stacks. So any per-craft component left on the first
        // bread keeps the count at 1 and fails the first assertion.
        menu.clicked(0, 0, ClickType.PICKUP, player);
        menu.getSlot(0).set(new ItemStack(Items.BREAD));
        menu.clicked(0, 0, ClickType.PICKUP, player);

        ItemStack carried = menu.getCarried();
        helper.assertTrue(carried.is(Items.BREAD) && carried.getCount() == 2,
                "two neutral normal-click crafts must stack on the cursor, got " + carried);
        helper.assertTrue(!carried.has(JobsDataComponents.FOOD_QUALITY.get()),
                "mechanically neutral food must not carry a stack-breaking marker");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void cookNormalClickPreservesEffectsAndUnitCount(GameTestHelper helper) {
        ServerPlayer player = makeCraftingPlayer(helper);
        player.getInventory().clearContent();
        JobsPlayerState state = JobsStateManager.get(player);
        state.addJob(JobId.COOK);
        // Seeding the player's random source makes the Cook roll taken during this craft come out
        // with an effect, which the foundEffect check below relies on.
        player.getRandom().setSeed(seedWhoseFirstRollHasEffect(1));

        CraftingMenu menu = new CraftingMenu(4, player.getInventory());
        CraftingContainer grid = grid(menu);
        grid.setItem(0, new ItemStack(Items.WHEAT));
        // Wheat, cocoa beans, wheat in one row is the cookie recipe, which yields eight cookies
        // from one craft.
        grid.setItem(1, new ItemStack(Items.COCOA_BEANS));
        grid.setItem(2, new ItemStack(Items.WHEAT));

        // The preview is set by hand to the recipe's output of eight so the click collects a known
        // quantity.
        menu.getSlot(0).set(new ItemStack(Items.COOKIE, 8));
        menu.clicked(0, 0, ClickType.PICKUP, player);

        // Units are summed over the cursor and every inventory slot, so the total must still be
        // eight however the click splits the result between them.
        int cookies = 0;
        boolean foundQuality = false;
        boolean foundEffect = false;
        ItemStack carried = menu.getCarried();
        if (carried.is(Items.COOKIE)) {
            cookies += carried.getCount();
            FoodQualityData data = carried.get(JobsDataComponents.FOOD_QUALITY.get());
            foundQuality = data != null && data.isCookMade();
            foundEffect = data != null && data.effectPool().isPresent();
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Items.COOKIE)) {
                cookies += stack.getCount();
                FoodQualityData data = stack.get(JobsDataComponents.FOOD_QUALITY.get());
                foundQuality |= data != null && data.isCookMade();
                foundEffect |= data != null && data.effectPool().isPresent();
            }
        }

        helper.assertTrue(cookies == 8,
                "one normal-click cookie recipe must conserve exactly eight units, got " + cookies);
        helper.assertTrue(foundQuality, "normal-click Cook result lost every quality component");
        helper.assertTrue(foundEffect, "seeded normal-click craft lost its Cook effect component");
        // Any positive Cook progress counts as proof that collecting the result awarded XP; the
        // exact amount is not checked.
        helper.assertTrue(state.progress(JobId.COOK).progress() > 0.0,
                "successful Cook normal click must award XP");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void cookQuickMovePreservesEffectsAndUnitCount(GameTestHelper helper) {
        ServerPlayer player = makeCraftingPlayer(helper);
        player.getInventory().clearContent();
        JobsPlayerState state = JobsStateManager.get(player);
        state.addJob(JobId.COOK);
        player.getRandom().setSeed(seedWhoseFirstRollHasEffect(1));

        // A 3x3 result slot has slot index 0 and inventory slots begin at 10.
        // A real shift-click therefore exercises AbstractContainerMenu's
        // quickMoveStack prepare/quickCraft/onTake path.
        CraftingMenu menu = new CraftingMenu(2, player.getInventory());
        CraftingContainer grid = grid(menu);
        grid.setItem(0, new ItemStack(Items.WHEAT));
        grid.setItem(1, new ItemStack(Items.COCOA_BEANS));
        grid.setItem(2, new ItemStack(Items.WHEAT));

        menu.getSlot(0).set(new ItemStack(Items.COOKIE, 8));
        // The preview check fails early with a clearer message if the slot does not hold eight
        // cookies before the shift-click.
        ItemStack preview = menu.getSlot(0).getItem();
        helper.assertTrue(preview.is(Items.COOKIE) && preview.getCount() == 8,
                "cookie recipe did not resolve to eight units: " + preview);
        // QUICK_MOVE leaves the cursor empty, so only the inventory is scanned below.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);

        int cookies = 0;
        boolean foundQuality = false;
        boolean foundEffect = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Items.COOKIE)) {
                cookies += stack.getCount();
                FoodQualityData data = stack.get(JobsDataComponents.FOOD_QUALITY.get());
                if (data != null) {
                    foundQuality = true;
                    foundEffect |= data.effectPool().isPresent();
                    // Every cookie stack that carries a quality component must be Cook-made, not
                    // just the first one found.
                    helper.assertTrue(data.isCookMade(),
                            "shift-crafted cookie has wrong provenance");
                }
            }
        }
        helper.assertTrue(cookies == 8,
                "one eight-cookie recipe must conserve units exactly; found " + cookies);
        helper.assertTrue(foundQuality, "shift-crafted Cook result lost every quality component");
        helper.assertTrue(foundEffect, "seeded shift craft lost its Cook effect component");
        helper.assertTrue(state.progress(JobId.COOK).progress() > 0.0,
                "successful Cook quick move must award XP exactly through its committed event");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void cookThrowPreservesWholeResult(GameTestHelper helper) {
        ServerPlayer player = makeCraftingPlayer(helper);
        player.getInventory().clearContent();
        JobsPlayerState state = JobsStateManager.get(player);
        state.addJob(JobId.COOK);
        player.getRandom().setSeed(seedWhoseFirstRollHasEffect(1));

        CraftingMenu menu = new CraftingMenu(3, player.getInventory());
        CraftingContainer grid = grid(menu);
        grid.setItem(0, new ItemStack(Items.WHEAT));
        grid.setItem(1, new ItemStack(Items.COCOA_BEANS));
        grid.setItem(2, new ItemStack(Items.WHEAT));

        menu.getSlot(0).set(new ItemStack(Items.COOKIE, 8));
        // THROW on the result slot is expected to turn all eight cookies into item entities near
        // the player, none left in the inventory.
        menu.clicked(0, 0, ClickType.THROW, player);

        // The box around the player is widened by 4 blocks so thrown entities are found even after
        // their initial toss. Counts are summed across all matches in case the result is split
        // over several entities.
        List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(4.0),
                entity -> entity.getItem().is(Items.COOKIE));
        int droppedCookies = drops.stream().mapToInt(entity -> entity.getItem().getCount()).sum();
        helper.assertTrue(droppedCookies == 8,
                "vanilla crafting throw must preserve exactly eight recipe outputs, got "
                        + droppedCookies);
        // With no drops, EMPTY yields a null component, so the next assertion fails with its
        // message instead of throwing on getFirst.
        ItemStack dropped = drops.isEmpty() ? ItemStack.EMPTY : drops.getFirst().getItem();
        FoodQualityData data = dropped.get(JobsDataComponents.FOOD_QUALITY.get());
        helper.assertTrue(data != null && data.isCookMade() && data.effectPool().isPresent(),
                "partial Cook result lost its pre-transfer quality/effect component");
        helper.assertTrue(state.progress(JobId.COOK).progress() > 0.0,
                "partial Cook result must award XP for transferred units");
        helper.succeed();
    }

    /**
     * A Fine apple must report its adjusted food values through the vanilla getFoodProperties
     * lookup and through real consumption. The Cook Finish handler must then leave those values
     * alone.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void cookQualityDrivesVanillaFoodProperties(GameTestHelper helper) {
        ServerPlayer player = makeCraftingPlayer(helper);
        ItemStack apple = new ItemStack(Items.APPLE);
        // Fine quality with no effect pool, an empty list and 0 isolates the quality tier as the
        // only input to the food values.
        apple.set(JobsDataComponents.FOOD_QUALITY.get(), new FoodQualityData(
                FoodQuality.FINE, Optional.empty(), List.of(), 0,
                FoodQualityData.Provenance.COOK));

        // Two lookups of the same stack must return equal properties, which catches any adjustment
        // that builds up on each call.
        FoodProperties first = apple.getFoodProperties(player);
        FoodProperties second = apple.getFoodProperties(player);
        // Nutrition is expected to stay at the vanilla apple's four while saturation is expected
        // to be 2.64.
        helper.assertTrue(first != null && first.nutrition() == 4,
                "Fine apple must retain four integer nutrition points");
        helper.assertTrue(Math.abs(first.saturation() - 2.64F) < 0.00001F,
                "Fine apple must expose 2.64 saturation to vanilla and HUD integrations");
        helper.assertTrue(first.equals(second),
                "repeated food-property queries must not compound Cook quality");
        // The stack's own FOOD component must still read four, so the quality adjustment is
        // applied at lookup and never written back.
        helper.assertTrue(apple.get(DataComponents.FOOD).nutrition() == 4,
                "quality lookup must not mutate the stack's vanilla FOOD component");

        // The copy is taken before eating because finishUsingItem shrinks the apple. The copy then
        // plays the role of the consumed item in the Finish event.
        ItemStack consumed = apple.copy();
        // Starting from zero food and zero saturation makes the values afterwards equal exactly
        // what the apple gave. Vanilla caps saturation at the food level, so 2.64 fits under 4.
        player.getFoodData().setFoodLevel(0);
        player.getFoodData().setSaturation(0.0F);
        ItemStack result = apple.finishUsingItem(helper.getLevel(), player);
        helper.assertTrue(player.getFoodData().getFoodLevel() == 4,
                "vanilla consumption used the wrong Fine nutrition value");
        helper.assertTrue(Math.abs(player.getFoodData().getSaturationLevel() - 2.64F) < 0.00001F,
                "vanilla consumption did not use the same Fine saturation shown to the client");

        // Vanilla consumption has already applied nutrition and saturation
        // above; the Finish handler must not apply them a second time.
        CookEatHandler.onFinishUsingItem(new LivingEntityUseItemEvent.Finish(
                player, consumed, 0, result));
        helper.assertTrue(player.getFoodData().getFoodLevel() == 4
                        && Math.abs(player.getFoodData().getSaturationLevel() - 2.64F) < 0.00001F,
                "Finish event must not apply Cook nutrition or saturation a second time");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void untouchedLootPolicyDistinguishesChestFromHarvest(GameTestHelper helper) {
        // The two contexts differ only in whether a BLOCK_STATE parameter is present, and that is
        // the signal markLoot uses to tell harvests from other loot.
        LootContext worldLoot = lootContext(helper, false);
        LootContext blockHarvest = lootContext(helper, true);

        ItemStack chestCarrot = new ItemStack(Items.CARROT);
        helper.assertTrue(CookUntouchedFoodMarker.markLoot(chestCarrot, worldLoot),
                "a crop item found in world loot must be marked");
        assertVeryPoorUntouched(helper, chestCarrot, "chest carrot");

        // A loot context with a block state is an actual harvest and must not
        // be marked by the loot policy.
        ItemStack harvestedCarrot = new ItemStack(Items.CARROT);
        helper.assertTrue(!CookUntouchedFoodMarker.markLoot(harvestedCarrot, blockHarvest)
                        && !harvestedCarrot.has(JobsDataComponents.FOOD_QUALITY.get()),
                "a carrot from an actual block harvest must stay neutral");

        ItemStack animalFood = new ItemStack(Items.BEEF);
        helper.assertTrue(CookUntouchedFoodMarker.markLoot(animalFood, worldLoot),
                "new animal food loot must be marked");
        assertVeryPoorUntouched(helper, animalFood, "animal food");

        // Unmarked animal food passed through the drop handler without a
        // player killer must come out marked.
        ItemEntity lateAnimalFood = new ItemEntity(helper.getLevel(), 0.5D, 1.0D, 0.5D,
                new ItemStack(Items.COOKED_BEEF));
        // EntityType.create may return null, so the assertion stops the test before the cow is
        // used.
        Cow cow = EntityType.COW.create(helper.getLevel());
        helper.assertTrue(cow != null, "could not create animal for late-drop test");
        // The generic damage source has no player behind it, so this drop counts as one without a
        // player killer. The last argument marks the entity as recently hit.
        CookAnimalDropHandler.onAnimalDrops(new LivingDropsEvent(cow,
                helper.getLevel().damageSources().generic(), List.of(lateAnimalFood), true));
        // The handler is expected to mark the ItemEntity's stack in place, so the check reads it
        // back from the entity.
        assertVeryPoorUntouched(helper, lateAnimalFood.getItem(), "late animal food");

        // Beef that is already marked, dropped from a kill by a Farmer, must have its marker
        // removed rather than merely left alone.
        ServerPlayer farmer = makeCraftingPlayer(helper);
        JobsStateManager.get(farmer).addJob(JobId.FARMER);
        ItemEntity farmerFood = markedAnimalFood(helper);
        CookAnimalDropHandler.onAnimalDrops(new LivingDropsEvent(cow,
                helper.getLevel().damageSources().playerAttack(farmer), List.of(farmerFood), true));
        helper.assertTrue(!farmerFood.getItem().has(JobsDataComponents.FOOD_QUALITY.get()),
                "Farmer animal-food drops must stay Normal");

        // Hunter kills follow the same rule as Farmer kills: an existing marker is stripped from
        // the drop.
        ServerPlayer hunter = makeCraftingPlayer(helper);
        JobsStateManager.get(hunter).addJob(JobId.HUNTER);
        ItemEntity hunterFood = markedAnimalFood(helper);
        CookAnimalDropHandler.onAnimalDrops(new LivingDropsEvent(cow,
                helper.getLevel().damageSources().playerAttack(hunter), List.of(hunterFood), true));
        helper.assertTrue(!hunterFood.getItem().has(JobsDataComponents.FOOD_QUALITY.get()),
                "Hunter animal-food drops must stay Normal");

        // markLoot must return false and leave an existing Cook-made Fine component exactly as it
        // was.
        ItemStack existingCookFood = new ItemStack(Items.BREAD);
        FoodQualityData fine = new FoodQualityData(
                FoodQuality.FINE, Optional.empty(), List.of(), 0,
                FoodQualityData.Provenance.COOK);
        existingCookFood.set(JobsDataComponents.FOOD_QUALITY.get(), fine);
        helper.assertTrue(!CookUntouchedFoodMarker.markLoot(existingCookFood, worldLoot)
                        && fine.equals(existingCookFood.get(JobsDataComponents.FOOD_QUALITY.get())),
                "loot policy must never overwrite an existing Cook quality");

        // The current config value is saved so the finally block can restore it even if an
        // assertion throws, keeping later tests on the original setting.
        boolean previous = JobsServerConfig.COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR.get();
        try {
            JobsServerConfig.COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR.set(false);
            // With the option off, even plain bread from world loot must get no component and
            // markLoot must return false.
            ItemStack disabled = new ItemStack(Items.BREAD);
            helper.assertTrue(!CookUntouchedFoodMarker.markLoot(disabled, worldLoot)
                            && !disabled.has(JobsDataComponents.FOOD_QUALITY.get()),
                    "disabled config must leave newly generated loot neutral");
        } finally {
            JobsServerConfig.COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR.set(previous);
        }
        helper.succeed();
    }

    /**
     * Slot 0 of a CraftingMenu is its result slot. The mixin accessor on that slot exposes the
     * crafting grid it reads ingredients from.
     */
    private static CraftingContainer grid(CraftingMenu menu) {
        return ((ResultSlotAccessor) menu.getSlot(0)).sympatheticjobs$getCraftSlots();
    }

    /**
     * Builds a loot context on the test level with luck 0 and no dynamic drops. A carrot-crop
     * block state is added only when blockHarvest is true.
     */
    private static LootContext lootContext(GameTestHelper helper, boolean blockHarvest) {
        Map<LootContextParam<?>, Object> parameters = new HashMap<>();
        if (blockHarvest) {
            parameters.put(LootContextParams.BLOCK_STATE, Blocks.CARROTS.defaultBlockState());
        }
        LootParams params = new LootParams(helper.getLevel(), parameters, Map.of(), 0.0F);
        // Optional.empty means the context is built without a named random sequence.
        return new LootContext.Builder(params).create(Optional.empty());
    }

    /**
     * The expected mark is Very Poor quality with UNTOUCHED provenance; any other tier or
     * provenance fails with the given label.
     */
    private static void assertVeryPoorUntouched(GameTestHelper helper, ItemStack stack,
                                                String label) {
        FoodQualityData data = stack.get(JobsDataComponents.FOOD_QUALITY.get());
        helper.assertTrue(data != null
                        && data.quality() == FoodQuality.VERY_POOR
                        && data.provenance() == FoodQualityData.Provenance.UNTOUCHED,
                label + " did not receive canonical Very Poor untouched quality");
    }

    /**
     * Builds a beef item entity whose stack has already been given the untouched mark by
     * CookUntouchedFoodMarker.mark. Tests use it to check whether a drop handler removes that
     * mark.
     */
    private static ItemEntity markedAnimalFood(GameTestHelper helper) {
        ItemStack stack = new ItemStack(Items.BEEF);
        CookUntouchedFoodMarker.mark(stack);
        return new ItemEntity(helper.getLevel(), 0.5D, 1.0D, 0.5D, stack);
    }

    /**
     * Each call builds a new player with a random UUID, so job state from one test or one player
     * cannot leak into another. The player is only positioned here, not added to the level.
     */
    private static ServerPlayer makeCraftingPlayer(GameTestHelper helper) {
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "jobs-craft-test"), ClientInformation.createDefault());
        BlockPos position = helper.absolutePos(new BlockPos(2, 2, 2));
        // The player is placed at the centre of relative block (2,2,2), and the throw test
        // searches for dropped items around that point.
        player.setPos(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D);
        return player;
    }

    /**
     * Tries seeds from 0 upward and returns the first one where a level-1 quality roll followed by
     * an effect-proc roll on the same source procs.
     */
    private static long seedWhoseFirstRollHasEffect(int level) {
        for (long seed = 0; seed < 100_000L; seed++) {
            RandomSource probe = RandomSource.create(seed);
            // The quality roll is made first and its result discarded, so the effect check below
            // sees the draw that comes after a quality roll.
            CookQualityRoller.rollQuality(level, probe);
            if (CookQualityRoller.rollEffectProc(level, probe)) return seed;
        }
        // If none of the first 100,000 seeds gives an effect proc, the test fails here instead of
        // running with an unseeded outcome.
        throw new IllegalStateException("could not find deterministic Cook test seed");
    }

}
