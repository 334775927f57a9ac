package dev.pellavex.sympatheticjobs.common.jobs.enchanter;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class AnvilCostHandler {
    private static final long MIN_COST = 1L;

    private AnvilCostHandler() {}

    /** Book math applies only when the right input carries stored enchantments. */
    public static boolean isBookOperation(ItemStack left, ItemStack right) {
        return !left.isEmpty() && !right.isEmpty()
                && !right.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    /**
     * Positive costs are always rounded up to at least one level. Non-positive
     * costs and divisors that are not finite or not above one pass untouched.
     */
    public static long discountedCost(long baseCost, double divisor) {
        // Example: a cost of 7 with divisor 2.0 gives ceil(3.5) = 4. With divisor 1.0 or NaN, the
        // cost stays 7.
        if (baseCost <= 0L || !Double.isFinite(divisor) || divisor <= 1.0D) return baseCost;
        return Math.max(MIN_COST, (long) Math.ceil(baseCost / divisor));
    }
}
