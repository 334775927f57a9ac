/*
 * Adjusts the food values an item stack reports, through NeoForge's item stack extension
 * interface. A stack carrying a non-neutral cook quality component returns properties scaled by
 * that quality instead of the base ones.
 */
package dev.pellavex.sympatheticjobs.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.pellavex.sympatheticjobs.common.jobs.cook.CookFoodValues;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQualityData;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IItemStackExtension;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(IItemStackExtension.class)
public interface ItemStackFoodPropertiesMixin {
        @ModifyReturnValue(method = "getFoodProperties", at = @At("RETURN"), remap = false)
        private FoodProperties sympatheticjobs$applyCookQuality(FoodProperties original) {
                // Non-food items keep their null result. The check on this passes over any other
                // implementer of the extension interface.
                if (original == null || !((Object) this instanceof ItemStack stack)) {
                        return original;
                }

                FoodQualityData data = stack.get(JobsDataComponents.FOOD_QUALITY.get());
                if (data == null || data.isNeutral()) {
                        return original;
                }

                return CookFoodValues.scale(original, data.quality());
        }
}
