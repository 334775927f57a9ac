// Stand-in for Minecraft 1.21.1's TransientCraftingContainer: a width x height crafting grid.
package net.minecraft.world.inventory;

import java.util.Collections;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer extends SimpleContainer implements CraftingContainer {
    public TransientCraftingContainer(int width, int height) {
        super(Collections.nCopies(width * height, ItemStack.EMPTY).toArray(ItemStack[]::new));
    }
}
