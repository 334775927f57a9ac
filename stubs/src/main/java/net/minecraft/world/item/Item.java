// Stand-in for Minecraft 1.21.1's Item: a registered item kind with its default components (stack size, food, potion contents).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item {
    /** Block -> its item, filled by BlockItem; Block.asItem() can read it. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    /**
     * This is kept as a field rather than a MAX_STACK_SIZE component as in vanilla, so components
     * set on a stack never change it.
     */
    private final int maxStackSize;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.components = properties.components;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** A food is eaten (one item used up); other items stay as they are. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.getFoodProperties(entity);
        return food != null ? entity.eat(level, stack, food) : stack;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        // This gives namespace:path, while vanilla's Item.toString gives the path alone.
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties food(FoodProperties food) {
            return component(net.minecraft.core.component.DataComponents.FOOD, food);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
