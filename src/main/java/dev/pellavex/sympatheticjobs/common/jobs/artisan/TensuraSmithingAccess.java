package dev.pellavex.sympatheticjobs.common.jobs.artisan;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Implemented by Tensura's smithing menu; exposes only vanilla types. */
public interface TensuraSmithingAccess {
    Slot sympatheticjobs$resultSlot();

    /**
     * May return null. Callers then treat the bench as having nothing to craft.
     */
    RecipeHolder<?> sympatheticjobs$selectedRecipe();

    boolean sympatheticjobs$canCraft();
}
