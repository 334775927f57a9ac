/*
 * Tags food stacks that were not made by a cook with the lowest food quality and an UNTOUCHED
 * provenance. markLoot is the entry point for loot and filters out harvest drops before it
 * delegates to mark. mark does the actual tagging and can also be called directly. Both return
 * true only when a component was newly written.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.CropSupport;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public final class CookUntouchedFoodMarker {
    private CookUntouchedFoodMarker() {
    }

    public static boolean markLoot(ItemStack stack, LootContext context) {
        if (!JobsRuntime.enabled()) {
            return false;
        }
        // When the loot comes from a block, crop blocks and stacks in the exempt tag are left
        // alone. Loot with no block state in its context goes straight to mark.
        if (context != null && context.hasParam(LootContextParams.BLOCK_STATE)
                && (CropSupport.isCrop(context.getParam(LootContextParams.BLOCK_STATE))
                || stack != null && stack.is(JobsBlockTags.COOK_CROP_EXEMPT))) {
            return false;
        }
        return mark(stack);
    }

    public static boolean mark(ItemStack stack) {
        if (!JobsRuntime.enabled()) {
            return false;
        }
        // An existing FOOD_QUALITY component is never overwritten, so marking a stack again does
        // nothing and returns false. Empty and non-food stacks are skipped, and nothing is marked
        // when the config option is off.
        if (!JobsServerConfig.COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR.get()
                || stack == null
                || stack.isEmpty()
                || !stack.has(DataComponents.FOOD)
                || stack.has(JobsDataComponents.FOOD_QUALITY.get())) {
            return false;
        }
        stack.set(
                JobsDataComponents.FOOD_QUALITY.get(),
                new FoodQualityData(
                        FoodQuality.VERY_POOR,
                        Optional.empty(),
                        List.of(),
                        0,
                        FoodQualityData.Provenance.UNTOUCHED));
        return true;
    }
}
