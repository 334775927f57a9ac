/*
 * Tests the Cook job inside the test game. Crafting food rolls a quality for each unit and pays
 * XP, and a toggle payload turns that off. Loot and animal drops get the untouched Very Poor mark.
 * Eating gives Bad Taste or timed attribute grants, and the Feast ability extends those grants.
 * Helpers stamp quality on stacks, post eat and craft events on the NeoForge bus, find grants by
 * source id and spawn cows. Each test makes its players under their own names. The craft helper
 * keeps the game's order: prepare the transfer, post the crafted event, then finish the transfer.
 */
package dev.pellavex.sympatheticjobs;

import static dev.pellavex.sympatheticjobs.FarmerJobTest.player;
import static dev.pellavex.sympatheticjobs.TestGame.told;
import static dev.pellavex.sympatheticjobs.TestGame.xp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.source.DirectAttributeGrant;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.ability.AbilityDispatcher;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.jobs.cook.BadTasteEffect;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookCraftContext;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookCraftHandler;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookEffectPools;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookFoodValues;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FeastAbility;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQuality;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQualityData;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.network.ServerPayloadHandlers;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class CookJobTest {
    /**
     * The mark expected on food no Cook has handled: Very Poor, no pool, no rows, zero duration
     * and UNTOUCHED provenance. Tests compare whole records against it, so a difference in any
     * field fails them.
     */
    private static final FoodQualityData UNTOUCHED = new FoodQualityData(FoodQuality.VERY_POOR, Optional.empty(),
            List.of(), 0, FoodQualityData.Provenance.UNTOUCHED);
    /**
     * MAX_HEALTH is the attribute id stored as an effect row. MEAT_HEALTH is the source id the
     * tests expect on the grant that row produces when meat-pool food is eaten.
     */
    private static final ResourceLocation MAX_HEALTH = ResourceLocation.parse("sympathetic_attributes:max_health_flat");
    private static final ResourceLocation MEAT_HEALTH = ResourceLocation.parse("sympatheticjobs:cook/meat/max_health_flat");

    /**
     * Returns null when the stack has no quality component, and the tests read that as plain,
     * neutral food.
     */
    private static FoodQualityData quality(ItemStack stack) {
        return stack.get(JobsDataComponents.FOOD_QUALITY.get());
    }

    private static ItemStack withQuality(Item item, FoodQualityData data) {
        ItemStack stack = new ItemStack(item);
        stack.set(JobsDataComponents.FOOD_QUALITY.get(), data);
        return stack;
    }

    /** A Fine meat meal cooked with the max-health row, lasting 1200 ticks. */
    private static ItemStack cookedMeal() {
        // The row is stored as the string form of MAX_HEALTH, the same form the eating handler is
        // expected to resolve back to the attribute.
        return withQuality(Items.COOKED_BEEF, new FoodQualityData(FoodQuality.FINE, Optional.of("meat"),
                List.of(MAX_HEALTH.toString()), 1200, FoodQualityData.Provenance.COOK));
    }

    private static void eat(LivingEntity eater, ItemStack food) {
        // Posts the Finish event with zero duration left and an empty result. The handlers read
        // quality from the food stack that is passed in.
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(eater, food, 0, ItemStack.EMPTY));
    }

    private static DirectAttributeGrant grant(LivingEntity entity, ResourceLocation source) {
        // Returns the first grant from that source, or null if there is none. The tests use null
        // to show a grant has expired.
        return SympatheticAttributesApi.grants().getGrants(entity).stream()
                .filter(g -> g.sourceId().equals(source)).findFirst().orElse(null);
    }

    private static LootContext lootContext(ServerLevel level) {
        // Empty parameters and zero luck, so there is no block state; the loot modifier treats
        // this as chest-style loot.
        return new LootContext.Builder(new LootParams(level, Map.of(), Map.of(), 0.0F)).create(Optional.empty());
    }

    private static Cow cow(ServerLevel level, double x, double z) {
        Cow cow = new Cow(EntityType.COW, level);
        cow.setPos(x, 64, z);
        // Adding the cow to the level makes it visible to entity scans, such as the Feast's
        // candidate search.
        level.addFreshEntity(cow);
        return cow;
    }

    /** A take from the crafting result slot: bracketed as AbstractContainerMenuMixin does, the crafted event posted as ResultSlot does. */
    private static void craft(ServerPlayer player, ItemStack result, SimpleContainer grid) {
        // The entry from prepareTransfer must be passed to finishTransfer after the crafted event
        // has been posted, so the handler sees the event inside the bracket.
        CookCraftContext.Entry entry = CookCraftHandler.prepareTransfer(player, result, grid);
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result, grid));
        CookCraftHandler.finishTransfer(entry, null);
    }

    @Test
    void aCookCraftRollsAQualityPerUnitWithMeatEffectRowsAndPaysXp() {
        ServerPlayer cook = player("CookCrafter", JobId.COOK, 24, 2000, 0);
        ItemStack result = new ItemStack(Items.COOKED_BEEF, 32);
        // One raw beef in the grid and a result stack of 32 cooked beef.
        craft(cook, result, new SimpleContainer(new ItemStack(Items.BEEF)));

        // Units with different rolls are split off into the inventory, so the result stack and
        // every cooked-beef inventory slot are gathered together.
        List<ItemStack> stacks = new ArrayList<>(List.of(result));
        for (int slot = 0; slot < cook.getInventory().getContainerSize(); slot++) {
            if (cook.getInventory().getItem(slot).is(Items.COOKED_BEEF)) stacks.add(cook.getInventory().getItem(slot));
        }
        Set<String> meatRows = Set.copyOf(CookEffectPools.MEAT.rows().stream().map(CookEffectPools.Row::id).toList());
        int units = 0;
        double expectedXp = 0;
        boolean effects = false;
        for (ItemStack stack : stacks) {
            FoodQualityData data = quality(stack);
            units += stack.getCount();
            // Cooked beef (nutrition 8) is worth 4 XP a unit, times its quality; a plain unit counts as Normal.
            expectedXp += stack.getCount() * 4.0 * (data == null ? 1.0 : data.quality().xpMultiplier());
            if (data == null) continue;
            assertEquals(FoodQualityData.Provenance.COOK, data.provenance());
            if (data.effectPool().isPresent()) {
                effects = true;
                assertEquals("meat", data.effectPool().get());
                assertTrue(meatRows.containsAll(data.effectRows()) && !data.effectRows().isEmpty());
                assertEquals(1200, data.effectDurationTicks());
            }
        }
        // Splitting must keep the count: all 32 crafted units are still found across the stacks.
        assertEquals(32, units);
        assertTrue(stacks.size() > 1, "one roll per unit splits the stack");
        assertTrue(effects);
        // The expected total is summed per stack. If all 32 units were Normal it would be 32 × 4 ×
        // 1.0 = 128 XP.
        assertEquals(expectedXp, xp(cook, JobId.COOK), 1e-6);
    }

    @Test
    void theCookTogglePayloadFlipsCraftingOffAndOn() {
        ServerPlayer cook = player("CookToggler", JobId.COOK, 1, 2100, 0);
        JobsPlayerState state = JobsStateManager.get(cook);
        // The crafting toggle starts on for a new Cook.
        assertTrue(state.cookCraftingToggle());

        // In the test game this payload reaches the server handler at once, so the state has
        // flipped by the next line.
        PacketDistributor.sendToServer(new JobsPayloads.CookToggle());
        assertFalse(state.cookCraftingToggle());
        assertTrue(told(cook, "message.sympatheticjobs.cook_toggle_off"));
        // Toggle off: the food stays plain and pays nothing.
        ItemStack bread = new ItemStack(Items.BREAD, 4);
        craft(cook, bread, new SimpleContainer(new ItemStack(Items.WHEAT, 3)));
        assertNull(quality(bread));
        // The Cook earns no XP while the toggle is off.
        assertEquals(0.0, xp(cook, JobId.COOK));

        PacketDistributor.sendToServer(new JobsPayloads.CookToggle());
        assertTrue(state.cookCraftingToggle());
        assertTrue(told(cook, "message.sympatheticjobs.cook_toggle_on"));
    }

    @Test
    void craftingRulesForNonCooksExemptCropsAndTheXpBlacklist() {
        // No job: the whole stack is Very Poor and untouched; the toggle payload does nothing.
        ServerPlayer nobody = player("CookNobody", null, 0, 2200, 0);
        ItemStack bread = new ItemStack(Items.BREAD, 3);
        // The event is posted directly, without the transfer bracket, and the handler still marks
        // the whole stack.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(nobody, bread, new SimpleContainer(new ItemStack(Items.WHEAT, 3))));
        assertEquals(UNTOUCHED, quality(bread));
        PacketDistributor.sendToServer(new JobsPayloads.CookToggle());
        // A player with no job sends the toggle, yet the flag stays on and no message is sent.
        assertTrue(JobsStateManager.get(nobody).cookCraftingToggle());
        assertTrue(nobody.getReceivedMessages().isEmpty());

        // A Cook's crop_exempt food stays plain without XP; xp_blacklist food pays nothing.
        ServerPlayer cook = player("CookExempt", JobId.COOK, 24, 2200, 10);
        ItemStack carrots = new ItemStack(Items.CARROT, 2);
        // Carrots are crop-exempt: the result gets no quality component.
        craft(cook, carrots, new SimpleContainer(new ItemStack(Items.CARROT)));
        assertNull(quality(carrots));
        ItemStack apple = new ItemStack(Items.GOLDEN_APPLE);
        // The golden apple is on the XP blacklist. Together with the exempt carrots, the Cook's XP
        // stays at zero.
        craft(cook, apple, new SimpleContainer(new ItemStack(Items.APPLE)));
        assertEquals(0.0, xp(cook, JobId.COOK));
    }

    @Test
    void theUntouchedFoodLootModifierMarksGeneratedFoodButNotCropHarvests() {
        ServerPlayer nobody = player("CookLooter", null, 0, 2300, 0);
        ServerLevel level = nobody.serverLevel();
        // Chest-style loot (no block state): food, crop food included, is marked; other items are not.
        ObjectArrayList<ItemStack> loot = LootModifierManager.apply(ObjectArrayList.of(
                new ItemStack(Items.BREAD), new ItemStack(Items.CARROT), new ItemStack(Items.COBBLESTONE)), lootContext(level));
        // Both bread and carrot are food, so both get the UNTOUCHED mark. The cobblestone at index
        // 2 is left without a component.
        assertEquals(UNTOUCHED, quality(loot.get(0)));
        assertEquals(UNTOUCHED, quality(loot.get(1)));
        assertNull(quality(loot.get(2)));

        // Breaking a ripe carrot crop rolls its loot with the block state: the carrots stay neutral.
        BlockPos pos = new BlockPos(2300, 64, 3);
        // Age 7 is the ripe stage, so breaking the block drops carrots.
        level.setBlock(pos, Blocks.CARROTS.defaultBlockState().setValue(CropBlock.AGE, 7), Block.UPDATE_ALL);
        // Breaking the block rolls its loot with the block state, so the modifier sees a crop
        // harvest and not chest loot.
        nobody.gameMode.destroyBlock(pos);
        List<ItemEntity> carrots = level.getEntitiesOfClass(ItemEntity.class,
                new net.minecraft.world.phys.AABB(pos), e -> e.getItem().is(Items.CARROT));
        assertFalse(carrots.isEmpty());
        carrots.forEach(drop -> assertNull(quality(drop.getItem())));

        // With the setting off, new loot stays neutral.
        try {
            // The config value is restored in finally, so later tests see the default even if the
            // assertion fails.
            JobsServerConfig.COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR.set(false);
            assertNull(quality(LootModifierManager.apply(ObjectArrayList.of(new ItemStack(Items.BREAD)), lootContext(level)).get(0)));
        } finally {
            JobsServerConfig.COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR.set(true);
        }
    }

    @Test
    void animalDropsAreMarkedUnlessAHunterOrFarmerKilled() {
        ServerPlayer nobody = player("CookCowKiller", null, 0, 2400, 0);
        ServerLevel level = nobody.serverLevel();
        ItemEntity beef = new ItemEntity(level, 2400, 64, 2, new ItemStack(Items.BEEF, 2));
        // A kill by a player with no job: the drop handler marks the beef as UNTOUCHED.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(cow(level, 2400, 2),
                level.damageSources().playerAttack(nobody), new ArrayList<>(List.of(beef)), true));
        assertEquals(UNTOUCHED, quality(beef.getItem()));

        // A Hunter's kill: the entity loot arrives marked by the loot modifier, and the drop handler clears it;
        // a Cook-rolled quality is left alone.
        ServerPlayer hunter = player("CookHunter", JobId.HUNTER, 1, 2400, 10);
        ItemStack rolled = withQuality(Items.COOKED_BEEF, new FoodQualityData(FoodQuality.FINE, Optional.empty(),
                List.of(), 0, FoodQualityData.Provenance.COOK));
        List<ItemEntity> drops = new ArrayList<>();
        // The modifier marks the raw beef but keeps the Cook-rolled Fine quality, because that
        // quality has COOK provenance.
        LootModifierManager.apply(ObjectArrayList.of(new ItemStack(Items.BEEF, 2), rolled), lootContext(level))
                .forEach(stack -> drops.add(new ItemEntity(level, 2400, 64, 12, stack)));
        assertEquals(UNTOUCHED, quality(drops.get(0).getItem()));
        // A kill by a Hunter: the drop handler clears only the UNTOUCHED mark, so beef at index 0
        // becomes plain and the Fine stack at index 1 stays.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(cow(level, 2400, 12),
                level.damageSources().playerAttack(hunter), drops, true));
        assertNull(quality(drops.get(0).getItem()));
        assertEquals(FoodQuality.FINE, quality(drops.get(1).getItem()).quality());
    }

    @Test
    void eatingGivesBadTasteForVeryPoorFoodAndTimedGrantsForCookFood() {
        ServerPlayer eater = player("CookEater", null, 0, 2500, 0);
        // Eating Very Poor food applies Bad Taste at level 1.
        eat(eater, withQuality(Items.BREAD, UNTOUCHED));
        assertEquals(1, BadTasteEffect.levelOf(eater));
        int food = eater.getFoodData().getFoodLevel();
        // Level 1 drains two food points every 600 ticks.
        TestGame.game().tick(600);
        assertEquals(food - 2, eater.getFoodData().getFoodLevel());
        // Eating another untouched item while the effect lasts raises it to level 2.
        eat(eater, withQuality(Items.BREAD, UNTOUCHED));
        assertEquals(2, BadTasteEffect.levelOf(eater));

        // The time is taken before eating, so the grant should expire at now + 1200, the meal's
        // duration.
        long now = eater.level().getGameTime();
        eat(eater, cookedMeal());
        DirectAttributeGrant health = grant(eater, MEAT_HEALTH);
        assertEquals(MAX_HEALTH, health.attributeId());
        assertEquals(4.0, health.amount());
        assertEquals(now + 1200, health.expireGameTime());
        // Eating from the same pool while its grant lasts does not refresh it.
        TestGame.game().tick(10);
        eat(eater, cookedMeal());
        assertEquals(now + 1200, grant(eater, MEAT_HEALTH).expireGameTime());
        // The total is now + 1210 ticks, past the expiry, so the grant has been removed.
        TestGame.game().tick(1200);
        assertNull(grant(eater, MEAT_HEALTH));
    }

    @Test
    void aFeastDoublesTheGrantsOfUndamagedEatersForFiveTimesAsLong() {
        ServerPlayer cook = player("CookFeaster", JobId.COOK, 1, 2600, 0);
        ServerLevel level = cook.serverLevel();
        // Both cows are placed a few blocks from the cook so the Feast finds them as candidates.
        Cow guest = cow(level, 2603, 2);
        Cow hurt = cow(level, 2597, -2);
        long cast = level.getGameTime();

        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        // The cook and both cows are candidates.
        assertTrue(told(cook, "message.sympatheticjobs.feast_started", 3));
        // Casting the Feast starts the Cook ability cooldown at once.
        assertTrue(JobsStateManager.get(cook).cooldownRemaining(AbilityDispatcher.cooldownKey(JobId.COOK), level.getGameTime()) > 0);

        eat(guest, cookedMeal());
        eat(hurt, cookedMeal());
        // The hurt cow takes damage after eating, inside the window, and that disqualifies it.
        hurt.hurt(level.damageSources().generic(), 1.0F);
        // The window closes 400 ticks (20 s) after the cast, and the resolver upgrades the undamaged eater's grant then.
        TestGame.game().tick(401);
        long now = level.getGameTime();
        DirectAttributeGrant doubled = grant(guest, MEAT_HEALTH);
        assertEquals(8.0, doubled.amount());
        // The doubled grant lasts five times the meal's 1200 ticks, counted from the window's
        // close. A cast at T gives an expiry of T + 400 + 6000.
        assertEquals(cast + 400 + 6000, doubled.expireGameTime());
        // The damaged eater keeps its normal 4.0 grant.
        assertEquals(4.0, grant(hurt, MEAT_HEALTH).amount());
        assertFalse(JobsStateManager.get(cook).hasOpenWindow(FeastAbility.FEAST_WINDOW, now));
    }

    @Test
    void theFeastCooldownFollowsItsDataKey() throws Throwable {
        ServerPlayer cook = player("CookCooldown", JobId.COOK, 1, 2900, 0);
        // A data pack overrides the cook bracket for levels 1 to 25, setting the Feast cooldown to
        // 600 ticks.
        TestGame.withDataPack("data/sympatheticjobs/sympatheticjobs/jobs/cook.json",
                "{\"brackets\": [{\"min_level\": 1, \"max_level\": 25, \"values\": {\"feast_cooldown_ticks\": 600}}]}", file -> {
            PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
            // The check runs on the same tick as the cast, so the full 600 remain.
            assertEquals(600, JobsStateManager.get(cook).cooldownRemaining(AbilityDispatcher.cooldownKey(JobId.COOK), cook.level().getGameTime()));
        });
    }

    @Test
    void aFeastIsRefusedWhileOneIsOpenOrWithNoCandidates() {
        ServerPlayer guest = player("CookGuest", JobId.COOK, 1, 2700, 0);
        ServerPlayer host = player("CookHost", JobId.COOK, 1, 2701, 0);
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        // The count is 2 because both nearby Cooks are candidates.
        assertTrue(told(host, "message.sympatheticjobs.feast_started", 2));

        // The cooldown cleared, a second cast while the feast is open is refused.
        JobsStateManager.get(host).clearCooldown(AbilityDispatcher.cooldownKey(JobId.COOK));
        // Waiting out the per-player rate limit makes sure the refusal comes from the open feast
        // and not from the limiter.
        TestGame.game().tick(JobsServerConfig.RATE_LIMIT_PER_PLAYER_TICKS.get());
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertTrue(told(host, "message.sympatheticjobs.feast_already_active"));
        // A refused cast does not start the cooldown again.
        assertEquals(0, JobsStateManager.get(host).cooldownRemaining(AbilityDispatcher.cooldownKey(JobId.COOK), host.level().getGameTime()));

        // Everyone near the guest is claimed by the host's feast (the guest's payload, handed to its server handler).
        ServerPayloadHandlers.onActivateAbility(guest);
        assertTrue(told(guest, "message.sympatheticjobs.feast_no_candidates"));
        // A refused cast opens no window for the guest.
        assertFalse(JobsStateManager.get(guest).hasOpenWindow(FeastAbility.FEAST_WINDOW, guest.level().getGameTime()));

        // No job: the ability does nothing.
        ServerPlayer nobody = player("CookNoJob", null, 0, 2800, 0);
        // No message comes back for a player with no job.
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertTrue(nobody.getReceivedMessages().isEmpty());
    }

    @Test
    void cookFoodValuesScaleNutritionAndSaturationByQuality() {
        // Bread with 5 nutrition and 6.0 saturation. It can always be eaten and takes 1.6 seconds.
        FoodProperties bread = new FoodProperties(5, 6.0F, true, 1.6F, Optional.empty(), List.of());
        // Normal quality returns the same instance and builds no copy.
        assertSame(bread, CookFoodValues.scale(bread, FoodQuality.NORMAL));
        assertNull(CookFoodValues.scale(null, FoodQuality.MYTHIC));
        FoodProperties mythic = CookFoodValues.scale(bread, FoodQuality.MYTHIC);
        // 5 x 1.5 = 7.5 rounds to 8; the rest is kept.
        assertEquals(8, mythic.nutrition());
        // Saturation scales by the same 1.5: 6.0 × 1.5 = 9.0.
        assertEquals(9.0F, mythic.saturation(), 1e-6);
        assertTrue(mythic.canAlwaysEat());
        assertEquals(1.6F, mythic.eatSeconds());
        // Very Poor reduces the same bread to 3 nutrition and 3.0 saturation.
        FoodProperties veryPoor = CookFoodValues.scale(bread, FoodQuality.VERY_POOR);
        assertEquals(3, veryPoor.nutrition());
        assertEquals(3.0F, veryPoor.saturation(), 1e-6);
        // A negative nutrition clamps to 0.
        assertEquals(0, CookFoodValues.scale(new FoodProperties(-4, 1.0F, false, 1.6F, Optional.empty(), List.of()),
                FoodQuality.FINE).nutrition());
    }
}
