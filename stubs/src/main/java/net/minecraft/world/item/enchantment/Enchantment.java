// Stand-in for Minecraft 1.21.1's Enchantment: a data-driven enchantment (max level, supported items, exclusive set).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    /**
     * Only the max level, supported items and exclusive set are kept here, while Minecraft's
     * enchantment also carries costs, weight, slots and effects.
     */
    private final int maxLevel;
    private final TagKey<Item> supportedItems;
    private final TagKey<Enchantment> exclusiveSet;

    /** supportedItems null = any item; exclusiveSet null = compatible with every other enchantment. */
    public Enchantment(int maxLevel, TagKey<Item> supportedItems, TagKey<Enchantment> exclusiveSet) {
        this.maxLevel = maxLevel;
        this.supportedItems = supportedItems;
        this.exclusiveSet = exclusiveSet;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return supportedItems == null || stack.is(supportedItems);
    }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return first.value() != second.value() && !excludes(first, second) && !excludes(second, first);
    }

    private static boolean excludes(Holder<Enchantment> owner, Holder<Enchantment> other) {
        TagKey<Enchantment> set = owner.value().exclusiveSet;
        return set != null && other.is(set);
    }
}
