// Stand-in for Minecraft 1.21.1's ItemCombinerMenu: two input slots (0, 1), a result slot (2), then the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final Player player;
    protected final Container inputSlots = new SimpleContainer(ItemStack.EMPTY, ItemStack.EMPTY);
    protected final ResultContainer resultSlots = new ResultContainer();

    protected ItemCombinerMenu(int containerId, Inventory inventory) {
        super(containerId);
        this.player = inventory.player;
        // Always two inputs; vanilla builds whichever input slots its subclass defines.
        addSlot(new Slot(inputSlots, 0));
        addSlot(new Slot(inputSlots, 1));
        addSlot(new Slot(resultSlots, 0));
        addPlayerSlots(inventory);
    }
}
