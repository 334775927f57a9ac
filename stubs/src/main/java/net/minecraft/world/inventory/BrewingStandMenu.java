// Stand-in for Minecraft 1.21.1's BrewingStandMenu: the stand's bottles (0-2), ingredient (3) and fuel (4), then the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container brewingStand;

    public BrewingStandMenu(int containerId, Inventory inventory, Container brewingStand) {
        super(containerId);
        this.brewingStand = brewingStand;
        for (int i = 0; i < 5; i++) addSlot(new Slot(brewingStand, i));
        addPlayerSlots(inventory);
    }
}
