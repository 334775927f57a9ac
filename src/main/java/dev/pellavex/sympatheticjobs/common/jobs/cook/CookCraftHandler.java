/*
 * Rolls Cook quality for crafted food and awards Cook XP, in two ways. Slot code can call
 * prepareTransfer before moving a result: it plans the rolls, rewrites the live result to the
 * first quality group, and opens a CookCraftContext entry. onItemCrafted then consumes that entry
 * and gives out the extra groups and the XP, and finishTransfer closes the entry, restoring the
 * unrolled stack if nothing was taken. Crafts that have no active entry get a single roll inside
 * onItemCrafted. plan chooses between plain, untouched very-poor and rolled results based on fake
 * players, the exempt tag, the Cook job and the crafting toggle.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Per-unit quality rolling and Cook crafting XP for crafted food. */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class CookCraftHandler {
    private CookCraftHandler() {
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack result = event.getCrafting();
        if (!isFood(result)) {
            return;
        }
        // What a matched entry commits depends on how many units were actually taken.
        CookCraftContext.Entry prepared = CookCraftContext.consume(player, result);
        if (prepared != null) {
            commit(player, prepared.committedExtras(), prepared.committedCookXp());
            return;
        }
        if (CookCraftContext.hasActive()) {
            // A prepared transfer is active but this result does not match it; award nothing.
            return;
        }
        // Fallback for crafts that do not go through a prepared transfer.
        CraftPlan fallback = plan(player, result, event.getInventory(), false);
        // The fallback uses one roll for the whole stack and rewrites the event's result in place,
        // so there are never any extras.
        applyPrimary(result, fallback.primary());
        commit(player, List.of(), fallback.cookXp());
    }

    /** Roll per-unit quality for a food result before it is moved and open a context for it. */
    public static CookCraftContext.Entry prepareTransfer(ServerPlayer player,
                                                         ItemStack result,
                                                         Container ingredients) {
        if (!JobsRuntime.enabled()) {
            return null;
        }
        // The short overload always rolls each unit separately.
        return prepareTransfer(player, result, ingredients, true);
    }

    public static CookCraftContext.Entry prepareTransfer(ServerPlayer player,
                                                         ItemStack result,
                                                         Container ingredients,
                                                         boolean perUnit) {
        if (!JobsRuntime.enabled()) {
            return null;
        }
        if (player == null || result == null || !isFood(result)) {
            return null;
        }
        // Unrolled snapshot that finishTransfer restores when the transfer is abandoned.
        ItemStack before = result.copy();
        CraftPlan craft = plan(player, result, ingredients, perUnit);
        applyPrimary(result, craft.primary());
        // The expected copy is matched later by item, quality component and count.
        return CookCraftContext.begin(player, before, result.copy(), craft.extras(),
                craft.cookXp(), craft.primaryCookXpPerUnit());
    }

    public static void finishTransfer(CookCraftContext.Entry context, Slot resultSlot) {
        if (context == null) {
            return;
        }
        boolean consumed = context.consumed();
        // Closing comes first, so the entry leaves the deque whether or not the slot is restored.
        CookCraftContext.close(context);
        if (consumed) {
            return;
        }
        // Nothing consumed this context; put the original result back if the slot
        // still holds the prepared one.
        if (resultSlot == null) {
            return;
        }
        // Restores only if the slot still holds exactly the prepared stack, so a slot that
        // something else changed is left alone.
        if (ItemStack.matches(resultSlot.getItem(), context.expected())) {
            resultSlot.setByPlayer(context.before().copy());
        }
    }

    /**
     * The unit count is at least 1. The base is a single unit with its quality removed, so a stale
     * component has no effect on rolling, XP or grouping.
     */
    private static CraftPlan plan(ServerPlayer player, ItemStack original, Container ingredients, boolean perUnit) {
        int units = Math.max(1, original.getCount());
        ItemStack base = original.copyWithCount(1);
        base.remove(JobsDataComponents.FOOD_QUALITY.get());
        // Fake players and exempt items get a plain stack and no XP.
        if (player instanceof FakePlayer || base.is(JobsBlockTags.COOK_CROP_EXEMPT)) {
            return uniform(base, units, null, 0);
        }
        JobsPlayerState state = JobsStateManager.get(player);
        if (!state.hasUsableJob(JobId.COOK)) {
            // A player without a usable Cook job gets the untouched very-poor mark and no XP; a
            // Cook with the toggle off gets a plain stack and no XP.
            return uniform(base, units, untouched(), 0);
        }
        if (!state.cookCraftingToggle()) {
            return uniform(base, units, null, 0);
        }
        int level = state.progress(JobId.COOK).level();
        Optional<CookEffectPools.Pool> resolvedPool = CookQualityRoller.resolvePool(base, usedTofu(ingredients));
        double baseXp = CookNutritionXp.baseXp(base);
        if (!perUnit) {
            FoodQualityData data = rollOne(player, level, resolvedPool);
            // Base XP 2.0, multiplier 1.5 and 4 units give 12.0.
            double xp = baseXp * data.quality().xpMultiplier() * units;
            return uniform(base, units, omitIfNeutral(data), xp);
        }
        // Insertion order puts the first unit's group first, and that group becomes the primary
        // stack. Equal canonical data merge into one group, and omitted components group under a
        // null key.
        Map<FoodQualityData, Integer> groups = new LinkedHashMap<>();
        double xp = 0;
        for (int unit = 0; unit < units; unit++) {
            FoodQualityData rolled = rollOne(player, level, resolvedPool);
            FoodQualityData component = omitIfNeutral(rolled);
            groups.merge(component, 1, Integer::sum);
            // XP uses the rolled multiplier even when the component is left off the stack.
            xp += baseXp * rolled.quality().xpMultiplier();
        }
        Iterator<Map.Entry<FoodQualityData, Integer>> iterator = groups.entrySet().iterator();
        // With at least one unit there is always a first group. For example, rolls A, B, A give a
        // primary stack of 2 A and extras of 1 B.
        Map.Entry<FoodQualityData, Integer> first = iterator.next();
        ItemStack primary = stack(base, first.getValue(), first.getKey());
        List<ItemStack> extras = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<FoodQualityData, Integer> group = iterator.next();
            extras.add(stack(base, group.getValue(), group.getKey()));
        }
        // A null key, meaning the component was omitted, uses the NORMAL multiplier.
        double primaryXpPerUnit = baseXp * (first.getKey() == null
                ? FoodQuality.NORMAL.xpMultiplier()
                : first.getKey().quality().xpMultiplier());
        return new CraftPlan(primary, List.copyOf(extras), xp, primaryXpPerUnit);
    }

    /**
     * Quality is rolled first, then the effect proc, then the rows, all from the player's random
     * source. Without a resolved pool or a successful proc there is no pool id, no rows and a
     * duration of 0.
     */
    private static FoodQualityData rollOne(ServerPlayer player, int level,
                                           Optional<CookEffectPools.Pool> resolvedPool) {
        FoodQuality quality = CookQualityRoller.rollQuality(level, player.getRandom());
        Optional<String> poolId = Optional.empty();
        List<String> rows = List.of();
        int duration = 0;
        if (resolvedPool.isPresent() && CookQualityRoller.rollEffectProc(level, player.getRandom())) {
            CookEffectPools.Pool pool = resolvedPool.get();
            poolId = Optional.of(pool.id());
            rows = CookQualityRoller.rollEffectRows(pool, level, player.getRandom());
            duration = JobValues.cookEffectDurationTicks(level);
        }
        return new FoodQualityData(quality, poolId, rows, duration,
                FoodQualityData.Provenance.COOK).canonical();
    }

    /**
     * The per-unit rate is the total divided by the units, giving 0 when no XP is awarded.
     */
    private static CraftPlan uniform(ItemStack base, int units, FoodQualityData data, double xp) {
        return new CraftPlan(stack(base, units, omitIfNeutral(data)), List.of(), xp,
                xp / Math.max(1, units));
    }

    private static ItemStack stack(ItemStack base, int count, FoodQualityData data) {
        ItemStack result = base.copyWithCount(count);
        result.remove(JobsDataComponents.FOOD_QUALITY.get());
        if (data != null) {
            result.set(JobsDataComponents.FOOD_QUALITY.get(), data.canonical());
        }
        return result;
    }

    /**
     * Changes only the target's count and quality component; the item stays the same.
     */
    private static void applyPrimary(ItemStack target, ItemStack primary) {
        target.setCount(primary.getCount());
        target.remove(JobsDataComponents.FOOD_QUALITY.get());
        FoodQualityData data = primary.get(JobsDataComponents.FOOD_QUALITY.get());
        if (data != null) {
            target.set(JobsDataComponents.FOOD_QUALITY.get(), data);
        }
    }

    /**
     * Empty extras are skipped. XP goes only to non-fake players, and only when it is positive.
     */
    private static void commit(ServerPlayer player, List<ItemStack> extras, double xp) {
        for (ItemStack extra : extras) {
            if (extra.isEmpty()) {
                continue;
            }
            ItemStack insertion = extra.copy();
            if (player.connection != null) {
                // Connected players get the item placed back, or dropped if it does not fit.
                player.getInventory().placeItemBackInInventory(insertion);
            } else if (!player.getInventory().add(insertion) && !insertion.isEmpty()) {
                player.drop(insertion, false);
            }
        }
        if (xp > 0 && !(player instanceof FakePlayer)) {
            JobsStateManager.awardXp(player, JobId.COOK, xp);
        }
    }

    /**
     * Stack-neutral data becomes null, so those results carry no component and stack with plain
     * items.
     */
    private static FoodQualityData omitIfNeutral(FoodQualityData data) {
        if (data == null) return null;
        FoodQualityData canonical = data.canonical();
        return canonical.isStackNeutral() ? null : canonical;
    }

    /**
     * Uses the same VERY_POOR and UNTOUCHED pair that CookAnimalDropHandler removes.
     */
    private static FoodQualityData untouched() {
        return new FoodQualityData(FoodQuality.VERY_POOR, Optional.empty(), List.of(), 0,
                FoodQualityData.Provenance.UNTOUCHED);
    }

    private static boolean isFood(ItemStack stack) {
        return !stack.isEmpty() && stack.has(DataComponents.FOOD);
    }

    /**
     * Tofu in any slot affects how the pool is resolved. A null container counts as no tofu.
     */
    private static boolean usedTofu(Container inventory) {
        if (inventory == null) {
            return false;
        }
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (CookQualityRoller.isTofu(inventory.getItem(slot))) {
                return true;
            }
        }
        return false;
    }

    private record CraftPlan(ItemStack primary, List<ItemStack> extras,
                             double cookXp, double primaryCookXpPerUnit) {
    }
}
