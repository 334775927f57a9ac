// Stand-in for Minecraft 1.21.1's EnchantmentHelper: reads and writes a stack's enchantments (stored ones on books).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    private static DataComponentType<ItemEnchantments> componentOf(ItemStack stack) {
        // The stub chooses by whether the component is present, while Minecraft uses stored
        // enchantments when the item is an enchanted book.
        return stack.has(DataComponents.STORED_ENCHANTMENTS) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(componentOf(stack), ItemEnchantments.EMPTY);
    }

    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.set(componentOf(stack), enchantments);
    }
}
