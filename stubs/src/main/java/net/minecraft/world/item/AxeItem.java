// Stand-in for Minecraft 1.21.1's AxeItem: an axe of a tier.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
