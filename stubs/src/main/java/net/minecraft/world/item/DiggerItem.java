// Stand-in for Minecraft 1.21.1's DiggerItem: a digging tool (pickaxe, shovel, hoe, axe) of a tier.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    public DiggerItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
