// Stand-in for Minecraft 1.21.1's SwordItem: a sword of a tier.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
