/*
 * Scales a food's nutrition and saturation by the quality multiplier, clamping negatives to zero
 * and capping at the type maximum. Every other property is carried over unchanged into a new
 * FoodProperties.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import net.minecraft.world.food.FoodProperties;

/** Creates a scaled replacement FoodProperties object instead of mutating the original. */
public final class CookFoodValues {
    private CookFoodValues() {}

    public static FoodProperties scale(FoodProperties base, FoodQuality quality) {
        // In these cases the original instance itself is returned.
        if (base == null || quality == null || quality == FoodQuality.NORMAL) return base;
        double mult = quality.foodMultiplier();
        int nutrition = saturatingNutrition(base.nutrition(), mult);
        float saturation = saturatingSaturation(base.saturation(), mult);
        return new FoodProperties(
                nutrition,
                saturation,
                base.canAlwaysEat(),
                base.eatSeconds(),
                base.usingConvertsTo(),
                base.effects());
    }

    private static int saturatingNutrition(int base, double multiplier) {
        // Negative inputs clamp to zero before multiplying. For example, nutrition 6 at 1.25 gives
        // 7.5, which Math.round turns into 8.
        double value = Math.max(0, base) * Math.max(0.0, multiplier);
        // Non-finite or oversized products saturate at Integer.MAX_VALUE instead of overflowing
        // the int cast.
        if (!Double.isFinite(value) || value >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) Math.round(value);
    }

    private static float saturatingSaturation(float base, double multiplier) {
        double value = Math.max(0.0, base) * Math.max(0.0, multiplier);
        // Same saturation rule as nutrition, capped at Float.MAX_VALUE with no rounding.
        if (!Double.isFinite(value) || value >= Float.MAX_VALUE) return Float.MAX_VALUE;
        return (float) value;
    }
}
