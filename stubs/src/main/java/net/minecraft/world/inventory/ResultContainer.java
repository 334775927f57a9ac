// Stand-in for Minecraft 1.21.1's ResultContainer: a one-stack container for a crafting result and the recipe used.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ResultContainer implements Container {
    private ItemStack result = ItemStack.EMPTY;
    private RecipeHolder<?> recipeUsed;

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Other indices give EMPTY here, while vanilla returns its single stack for any index.
        return slot == 0 ? result : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) result = stack;
    }

    public void setRecipeUsed(RecipeHolder<?> recipe) {
        this.recipeUsed = recipe;
    }

    public RecipeHolder<?> getRecipeUsed() {
        return recipeUsed;
    }
}
