// Stand-in for NeoForge 21.1's IItemStackExtension: the extra ItemStack methods NeoForge adds (food properties per eater).
package net.neoforged.neoforge.common.extensions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

public interface IItemStackExtension {
    default FoodProperties getFoodProperties(LivingEntity entity) {
        return ((ItemStack) this).get(DataComponents.FOOD);
    }
}
