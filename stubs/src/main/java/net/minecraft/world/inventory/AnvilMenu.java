// Stand-in for Minecraft 1.21.1's AnvilMenu: an item combiner holding the level cost of its result.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class AnvilMenu extends ItemCombinerMenu {
    private int cost;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(containerId, inventory);
    }

    public int getCost() {
        return cost;
    }

    public void setMaximumCost(long value) {
        this.cost = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
