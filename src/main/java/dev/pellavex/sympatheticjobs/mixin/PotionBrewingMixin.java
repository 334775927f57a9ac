/*
 * Lets potions whose contents hold no potion still take part in brewing, by lending them a stored
 * recipe base during recipe lookup. The lookup wrapper, the cleanup after mix and the hasMix check
 * share the scaled marker and recipe base components. hasMix may write a base onto the stack it is
 * asked about, which the wrapper then reads.
 */
package dev.pellavex.sympatheticjobs.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.pellavex.sympatheticjobs.common.jobs.brewer.BrewerHandler;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PotionBrewing.class)
public abstract class PotionBrewingMixin {
    @WrapOperation(
            method = {"hasPotionMix", "mix"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;getOrDefault(Lnet/minecraft/core/component/DataComponentType;Ljava/lang/Object;)Ljava/lang/Object;")
    )
    private Object sympatheticjobs$recipePotionContents(
            ItemStack stack,
            DataComponentType<?> type,
            Object fallback,
            Operation<Object> original
    ) {
        // Every getOrDefault call in hasPotionMix and mix is wrapped, but only potion contents
        // reads with no potion set are replaced.
        Object value = original.call(stack, type, fallback);
        if (type != DataComponents.POTION_CONTENTS || !(value instanceof PotionContents contents) || contents.potion().isPresent()) {
            return value;
        }

        var recipeBase = stack.get(JobsDataComponents.POTION_RECIPE_BASE.get());
        // Contents with custom effects but no potion, on a stack with a stored base, are read as
        // plain contents of that base, so recipes keyed on the base can match.
        return recipeBase != null ? new PotionContents(recipeBase) : value;
    }

    @Inject(method = "mix", at = @At("RETURN"))
    private void sympatheticjobs$clearCopiedScaleMarker(
            ItemStack ingredient,
            ItemStack input,
            CallbackInfoReturnable<ItemStack> cir
    ) {
        ItemStack output = cir.getReturnValue();
        // A no-op mix returns the input or an equal stack, and those keep their markers. A new
        // output loses both copied components.
        if (output == input || ItemStack.matches(output, input)
                || !Boolean.TRUE.equals(output.get(JobsDataComponents.POTION_SCALED.get()))) {
            return;
        }

        output.remove(JobsDataComponents.POTION_SCALED.get());
        output.remove(JobsDataComponents.POTION_RECIPE_BASE.get());
    }

    @Inject(method = "hasMix", at = @At("RETURN"), cancellable = true)
    private void sympatheticjobs$blockLegacyNoOp(ItemStack potion, ItemStack ingredient, CallbackInfoReturnable<Boolean> cir) {
        if (!Boolean.TRUE.equals(potion.get(JobsDataComponents.POTION_SCALED.get()))
                || potion.has(JobsDataComponents.POTION_RECIPE_BASE.get())
        ) {
            return;
        }

        PotionContents contents = potion.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        if (contents.potion().isPresent()) {
            return;
        }

        var inferred = BrewerHandler.inferLegacyRecipeBase((PotionBrewing) (Object) this, potion, ingredient);
        if (inferred != null) {
            potion.set(JobsDataComponents.POTION_RECIPE_BASE.get(), inferred);
            // The base is now set, so the nested hasMix call returns early from this injector
            // instead of recursing. Its answer is computed with the wrapper's substitution in
            // effect.
            cir.setReturnValue(((PotionBrewing) (Object) this).hasMix(potion, ingredient));
        } else if (cir.getReturnValue() && ItemStack.matches(((PotionBrewing) (Object) this).mix(ingredient, potion), potion)) {
            cir.setReturnValue(false);
        }
    }
}
