// Stand-in for Minecraft 1.21.1's Slot: one menu slot viewing one index of a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public int index;

    public Slot(Container container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    /** Takes up to amount items out of the slot. */
    public ItemStack remove(int amount) {
        ItemStack here = getItem();
        ItemStack taken = here.split(amount);
        set(here.isEmpty() ? ItemStack.EMPTY : here);
        return taken;
    }

    public void onTake(Player player, ItemStack stack) {
    }
}
