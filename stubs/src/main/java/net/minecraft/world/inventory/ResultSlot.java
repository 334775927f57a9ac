// Stand-in for Minecraft 1.21.1's ResultSlot: the crafting output slot; taking from it fires ItemCraftedEvent and uses up the grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;

    public ResultSlot(CraftingContainer craftSlots, Container container, int slot) {
        super(container, slot);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /** A result is always taken whole. */
    @Override
    public ItemStack remove(int amount) {
        // Vanilla removes only the amount asked for, but here amount is ignored.
        ItemStack all = getItem();
        set(ItemStack.EMPTY);
        return all;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack, craftSlots));
        // Every filled cell loses one item, while vanilla also leaves the recipe's remainders
        // behind.
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack input = craftSlots.getItem(i);
            if (input.isEmpty()) continue;
            input.shrink(1);
            craftSlots.setItem(i, input.isEmpty() ? ItemStack.EMPTY : input);
        }
    }
}
