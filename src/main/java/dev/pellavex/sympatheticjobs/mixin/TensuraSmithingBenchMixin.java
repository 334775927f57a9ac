/*
 * Shadows the private result container, result slot and craft check of an optional smithing bench
 * menu and exposes them through the access interface, so other code can cast the menu to that
 * interface. Because the target is marked pseudo, the mixin is skipped when that class is absent.
 */
package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.common.jobs.artisan.TensuraSmithingAccess;

import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "io.github.manasmods.tensura.menu.SmithingBenchMenu", remap = false)
public abstract class TensuraSmithingBenchMixin implements TensuraSmithingAccess {
    @Shadow
    @Final
    private ResultContainer resultContainer;

    @Shadow
    @Final
    private Slot resultSlot;

    @Shadow
    public abstract boolean canCraft();

    @Override
    public Slot sympatheticjobs$resultSlot() {
        return this.resultSlot;
    }

    @Override
    public RecipeHolder<?> sympatheticjobs$selectedRecipe() {
        // The selected recipe is whatever the result container last recorded.
        return resultContainer.getRecipeUsed();
    }

    @Override
    public boolean sympatheticjobs$canCraft() {
        return this.canCraft();
    }
}
