/*
 * Converts an enchanting cost into Enchanter XP. `baseXp` buckets the cost into a fixed value,
 * `materialMultiplier` scales it by the item kind, and `award` pays the product only to players
 * with a usable Enchanter job.
 */
package dev.pellavex.sympatheticjobs.common.jobs.enchanter;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;

/** Enchanter XP from enchantment cost, scaled by a 1.0–5.0 material multiplier. */
public final class EnchanterXp {
    public static final int BOOK_BASE_COST = 5;
    public static final int ANVIL_BASE_COST = 5;

    private EnchanterXp() {}

    /**
     * Maps a cost to a bracket, so a cost of 25 gives 14.0 and a cost of 0 or less gives 0.
     */
    public static double baseXp(int cost) {
        if (cost >= 30) return 20.0D;
        if (cost >= 20) return 14.0D;
        if (cost >= 16) return 9.0D;
        if (cost >= 11) return 7.0D;
        if (cost >= 6) return 4.0D;
        return cost >= 1 ? 2.0D : 0.0D;
    }

    /**
     * Books and items with stored enchantments are checked first, then tool tiers, then the item
     * id's name prefix, so a `diamond_` item outside TieredItem still gets 1.5.
     */
    public static double materialMultiplier(ItemStack stack) {
        if (stack.getItem() instanceof BookItem || stack.has(DataComponents.STORED_ENCHANTMENTS)) return 1.2D;
        if (stack.getItem() instanceof TieredItem tiered) {
            if (tiered.getTier() == Tiers.NETHERITE) return 5.0D;
            if (tiered.getTier() == Tiers.DIAMOND) return 1.5D;
        }
        // Otherwise fall back to the registry path prefix.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (id.startsWith("netherite_")) return 5.0D;
        if (id.startsWith("diamond_")) return 1.5D;
        return 1.0D;
    }

    public static void award(ServerPlayer player, int cost, ItemStack stack) {
        if (!JobsStateManager.get(player).hasUsableJob(JobId.ENCHANTER)) return;
        // A cost of 30 on a netherite tool yields 20.0 × 5.0 = 100 XP, while a cost of 0 awards
        // nothing.
        double xp = baseXp(cost) * materialMultiplier(stack);
        if (xp > 0.0D) JobsStateManager.awardXp(player, JobId.ENCHANTER, xp);
    }
}
