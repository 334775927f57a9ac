// Stand-in for Minecraft 1.21.1's AbstractContainerMenu: a list of slots, the carried stack and plain click handling.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The player's 27 main slots, then the 9 hotbar slots, as vanilla menus lay them out. */
    protected void addPlayerSlots(Inventory inventory) {
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Nothing to send to a client in the stand-in. */
    public void broadcastChanges() {
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        // Out-of-range ids are ignored, so a click outside the menu (-999) drops nothing here,
        // unlike Minecraft, which drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = getSlot(slotId);
        switch (clickType) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> quickMoveStack(player, slotId);
            case SWAP -> swap(slot, button, player);
            case THROW -> {
                if (!carried.isEmpty() || !slot.hasItem()) return;
                ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                slot.onTake(player, thrown);
                // The thrown stack appears at the player's feet with no motion, while Minecraft
                // hands it to player.drop, which throws it from eye height.
                player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), thrown));
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack here = slot.getItem();
        if (carried.isEmpty()) {
            if (here.isEmpty()) return;
            ItemStack taken = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
            setCarried(taken);
            slot.onTake(player, taken);
        } else if (slot.mayPlace(carried)) {
            if (here.isEmpty()) {
                slot.set(carried.split(button == 0 ? carried.getCount() : 1));
            } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                int moved = Math.min(button == 0 ? carried.getCount() : 1, here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                carried.shrink(moved);
                slot.set(here);
            } else {
                slot.set(carried);
                setCarried(here);
            }
        } else if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, carried)
                && carried.getCount() + here.getCount() <= carried.getMaxStackSize()) {
            ItemStack taken = slot.remove(here.getCount());
            carried.grow(taken.getCount());
            slot.onTake(player, taken);
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    private void swap(Slot slot, int button, Player player) {
        Inventory inventory = player.getInventory();
        ItemStack hotbar = inventory.getItem(button);
        ItemStack here = slot.getItem();
        if (hotbar.isEmpty() && !here.isEmpty()) {
            ItemStack taken = slot.remove(here.getCount());
            inventory.setItem(button, taken);
            slot.onTake(player, taken);
        } else if (!hotbar.isEmpty() && slot.mayPlace(hotbar)) {
            slot.set(hotbar);
            inventory.setItem(button, here);
        }
    }

    /** Shift-click: moves the slot's stack into the player's inventory slots of this menu. */
    public ItemStack quickMoveStack(Player player, int index) {
        // Minecraft leaves this method abstract for each menu to define. This stub's default
        // merges into matching stacks of the menu's player slots, then fills empty ones, and
        // returns the original copy only if something moved.
        Slot slot = getSlot(index);
        Inventory inventory = player.getInventory();
        if (!slot.hasItem() || slot.container == inventory) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        for (Slot target : slots) {
            if (stack.isEmpty()) break;
            ItemStack there = target.getItem();
            if (target.container != inventory || there.isEmpty() || !ItemStack.isSameItemSameComponents(there, stack)) continue;
            int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
            there.grow(moved);
            stack.shrink(moved);
            target.set(there);
        }
        for (Slot target : slots) {
            if (stack.isEmpty()) break;
            if (target.container != inventory || target.hasItem()) continue;
            target.set(stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        int movedTotal = original.getCount() - stack.getCount();
        if (movedTotal == 0) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, original.copyWithCount(movedTotal));
        return original;
    }
}
