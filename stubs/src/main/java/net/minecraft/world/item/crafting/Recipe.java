// Stand-in for Minecraft 1.21.1's Recipe: a recipe; the mod reads its ingredients.
package net.minecraft.world.item.crafting;

import java.util.List;

public interface Recipe<T> {
    default List<Ingredient> getIngredients() {
        return List.of();
    }
}
