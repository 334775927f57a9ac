// Stand-in for Minecraft 1.21.1's Ingredient: a recipe input that accepts any of a set of items.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items));
    }

    @Override
    public boolean test(ItemStack stack) {
        return stack != null && !stack.isEmpty() && items.contains(stack.getItem());
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
