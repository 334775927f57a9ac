// Stand-in for Minecraft 1.21.1's CraftingMenu: result slot 0, a 3x3 grid (1-9), then the player's inventory (10-45).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(3, 3);
    private final ResultContainer resultSlots = new ResultContainer();

    public CraftingMenu(int containerId, Inventory inventory) {
        super(containerId);
        addSlot(new ResultSlot(craftSlots, resultSlots, 0));
        for (int i = 0; i < 9; i++) addSlot(new Slot(craftSlots, i));
        addPlayerSlots(inventory);
    }
}
