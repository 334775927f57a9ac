// Stand-in for Minecraft 1.21.1's SimpleContainer: a container backed by a plain list of stacks.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(ItemStack... items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Minecraft also caps the stack to its max size and calls setChanged here.
        items.set(slot, stack);
    }
}
