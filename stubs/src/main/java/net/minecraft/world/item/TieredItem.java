// Stand-in for Minecraft 1.21.1's TieredItem: an item made of a tool tier.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties.stacksTo(1));
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }
}
