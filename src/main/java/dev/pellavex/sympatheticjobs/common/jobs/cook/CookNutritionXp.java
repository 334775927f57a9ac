/*
 * Turns a food stack's nutrition into Cook XP by halving it into drumsticks and looking that up in
 * a descending step table. Blacklisted, empty or non-food stacks give zero.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

/** Nutrition-tiered Cook XP, measured in drumsticks (half the nutrition value). */
public final class CookNutritionXp {
    private CookNutritionXp() {}

    public static double baseXp(ItemStack stack) {
        // Stacks in the blacklist tag give no XP even if they are food.
        if (stack.isEmpty() || stack.is(JobsBlockTags.COOK_XP_BLACKLIST)) return 0.0;
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return 0.0;
        // Nutrition is an int, so drumsticks come in steps of 0.5. For example, nutrition 7 gives
        // 3.5 drumsticks and 2.0 XP.
        double drumsticks = food.nutrition() / 2.0;
        return forDrumsticks(drumsticks);
    }

    /**
     * Thresholds are tested from highest to lowest, and the first one reached wins. 10 or more
     * drumsticks, meaning nutrition 20 or more, gives 75, and anything under 1.0 gives 0.
     */
    public static double forDrumsticks(double drumsticks) {
        if (drumsticks >= 10.0) return 75.0;
        if (drumsticks >= 9.5) return 50.0;
        if (drumsticks >= 8.5) return 40.0;
        if (drumsticks >= 7.5) return 30.0;
        if (drumsticks >= 6.5) return 20.0;
        if (drumsticks >= 5.5) return 10.0;
        if (drumsticks >= 4.5) return 6.0;
        if (drumsticks >= 4.0) return 4.0;
        if (drumsticks >= 3.5) return 2.0;
        if (drumsticks >= 3.0) return 1.5;
        if (drumsticks >= 2.5) return 1.0;
        if (drumsticks >= 2.0) return 0.4;
        if (drumsticks >= 1.5) return 0.3;
        if (drumsticks >= 1.0) return 0.1;
        return 0.0;
    }
}
