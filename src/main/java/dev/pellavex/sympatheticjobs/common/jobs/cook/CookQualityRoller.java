/*
 * Random and tag-based decisions for cooked food: a quality tier from level-dependent weights,
 * whether an effect procs, which pool rows the food carries, and which pool an output belongs to.
 * The pool and row ids chosen here are the ones CookEatHandler later resolves when the food is
 * eaten. Pool choice checks tofu first, then item tags, then keywords in the item's registry path.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.common.job.JobValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Rolls Cook food quality and effect rows, and picks the effect pool for a cooked item. */
public final class CookQualityRoller {
    private static final TagKey<Item> DESSERT = tag("cook/dessert");
    private static final TagKey<Item> FISH = tag("cook/fish");
    private static final TagKey<Item> MEAT = tag("cook/meat");
    private static final TagKey<Item> VEGETABLE = tag("cook/vegetable");
    private static final TagKey<Item> TOFU = tag("cook/tofu");

    private CookQualityRoller() {}

    /**
     * Weights are percentages matched in order to FoodQuality.ROLLABLE. With weights 5 and 10, a
     * roll of 12 passes the running sum 5 and lands below 15, giving index 1. Rolls past the total
     * weight give NORMAL.
     */
    public static FoodQuality rollQuality(int level, RandomSource random) {
        int[] weights = JobValues.cookQualityChances(level);
        int roll = random.nextInt(100);
        int sum = 0;
        for (int index = 0; index < weights.length; index++) {
            sum += weights[index];
            if (roll < sum) return FoodQuality.ROLLABLE[index];
        }
        return FoodQuality.NORMAL;
    }

    public static boolean rollEffectProc(int level, RandomSource random) {
        // Succeeds with probability equal to the level's chance, and always succeeds when the
        // chance is 1 or more.
        return random.nextDouble() < JobValues.cookEffectProcChance(level);
    }

    public static List<String> rollEffectRows(CookEffectPools.Pool pool, int level, RandomSource random) {
        if (pool == null || pool.rows().isEmpty()) return List.of();
        double chance = JobValues.cookEffectProcChance(level);
        List<String> selected = new ArrayList<>();
        // Each row is kept independently at the same chance as the proc roll.
        for (CookEffectPools.Row row : pool.rows()) {
            if (random.nextDouble() < chance) selected.add(row.id());
        }
        // If no row was kept, one row is picked uniformly, so a non-empty pool always gives at
        // least one row.
        if (selected.isEmpty()) selected.add(pool.rows().get(random.nextInt(pool.rows().size())).id());
        return List.copyOf(selected);
    }

    public static Optional<CookEffectPools.Pool> resolvePool(ItemStack output, boolean usedTofu) {
        // Tofu overrides every other tag and always gives the vegetable pool.
        if (usedTofu || output.is(TOFU)) return CookEffectPools.byId("vegetable");
        // Tags are tested in the same order as BY_PRECEDENCE: dessert, fish, meat, vegetable.
        if (output.is(DESSERT)) return CookEffectPools.byId("dessert");
        if (output.is(FISH)) return CookEffectPools.byId("fish");
        if (output.is(MEAT)) return CookEffectPools.byId("meat");
        if (output.is(VEGETABLE)) return CookEffectPools.byId("vegetable");
        // The fallback matches substrings of the registry path without its namespace, in the same
        // order as the tags. For example, fish_pie contains "pie" and is treated as dessert before
        // fish is tested.
        String item = BuiltInRegistries.ITEM.getKey(output.getItem()).getPath();
        if (matchesDessert(item)) return CookEffectPools.byId("dessert");
        if (matchesFish(item)) return CookEffectPools.byId("fish");
        if (matchesMeat(item)) return CookEffectPools.byId("meat");
        if (matchesVegetable(item)) return CookEffectPools.byId("vegetable");
        return Optional.empty();
    }

    private static boolean matchesDessert(String path) {
        return path.contains("cake") || path.contains("cookie") || path.contains("pie")
                || path.contains("candy") || path.contains("chocolate") || path.contains("icecream")
                || path.contains("ice_cream") || path.contains("pudding") || path.contains("jelly")
                || path.contains("donut") || path.contains("cupcake") || path.contains("brownie");
    }

    private static boolean matchesFish(String path) {
        return path.contains("fish") || path.contains("cod") || path.contains("salmon") || path.contains("calamari")
                || path.contains("shrimp") || path.contains("crab") || path.contains("clam")
                || path.contains("oyster") || path.contains("sushi") || path.contains("tuna")
                || path.contains("perch") || path.contains("eel");
    }

    private static boolean matchesMeat(String path) {
        return path.contains("beef") || path.contains("pork") || path.contains("chicken")
                || path.contains("mutton") || path.contains("rabbit") || path.contains("steak")
                || path.contains("bacon") || path.contains("meat") || path.contains("sausage")
                || path.contains("jerky") || path.contains("burger") || path.contains("venison")
                || path.contains("turkey") || path.contains("duck");
    }

    private static boolean matchesVegetable(String path) {
        return path.contains("salad") || path.contains("soup") || path.contains("stew")
                || path.contains("veggie") || path.contains("vegetable") || path.contains("tofu")
                || path.contains("bread") || path.contains("carrot") || path.contains("potato")
                || path.contains("beetroot") || path.contains("mushroom") || path.contains("juice")
                || path.contains("smoothie") || path.contains("fruit");
    }

    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("sympatheticjobs", path));
    }

    /**
     * Unlike resolvePool, this tolerates null and empty stacks and returns false for them.
     */
    public static boolean isTofu(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.is(TOFU);
    }
}
