// Stand-in for Minecraft 1.21.1's ArmorItem: a wearable armor piece made of an armor material.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;

    public ArmorItem(Holder<ArmorMaterial> material, Properties properties) {
        super(properties.stacksTo(1));
        this.material = material;
    }

    public Holder<ArmorMaterial> getMaterial() {
        return material;
    }
}
