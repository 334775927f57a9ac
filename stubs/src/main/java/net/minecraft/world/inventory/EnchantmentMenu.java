// Stand-in for Minecraft 1.21.1's EnchantmentMenu: item slot 0, lapis slot 1, the three offered costs, then the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class EnchantmentMenu extends AbstractContainerMenu {
    public final int[] costs = new int[3];
    private final Container enchantSlots = new SimpleContainer(ItemStack.EMPTY, ItemStack.EMPTY);

    public EnchantmentMenu(int containerId, Inventory inventory) {
        super(containerId);
        addSlot(new Slot(enchantSlots, 0));
        addSlot(new Slot(enchantSlots, 1));
        addPlayerSlots(inventory);
    }
}
