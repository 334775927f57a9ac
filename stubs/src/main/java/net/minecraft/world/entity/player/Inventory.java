// Stand-in for Minecraft 1.21.1's Inventory: 36 main slots (0-8 hotbar), 4 armor slots (36-39), offhand (40).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    public int selected;
    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(41, ItemStack.EMPTY));

    public Inventory(Player player) {
        this.player = player;
    }

    @Override public int getContainerSize() { return slots.size(); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { slots.set(slot, stack == null ? ItemStack.EMPTY : stack); }

    public ItemStack getSelected() { return getItem(selected); }

    public void clearContent() { Collections.fill(slots, ItemStack.EMPTY); }

    // Merges into matching stacks of the main slots, then fills empty ones; the stack shrinks by what fit.
    public boolean add(ItemStack stack) {
        // This stub scans from slot 0 only, while Minecraft first tries the selected and offhand
        // slots when merging. In creative mode, Minecraft also empties an unfitted stack and
        // returns true.
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = slots.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (slots.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                slots.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.getCount() < before;
    }

    // Adds what fits and drops the rest at the player.
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack.copy(), false);
        stack.setCount(0);
    }
}
