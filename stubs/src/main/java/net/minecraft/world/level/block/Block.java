// Stand-in for Minecraft 1.21.1's Block: a block kind with its state properties and interned states.
package net.minecraft.world.level.block;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.loot.LootModifierManager;

public class Block {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;
    private Function<BlockState, List<ItemStack>> drops;

    /** The properties' first possible values make the default state. */
    public Block(Property<?>... properties) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().iterator().next());
        this.defaultState = stateOf(values);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public synchronized BlockState stateOf(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, java.util.Collections.unmodifiableMap(new LinkedHashMap<>(values))));
    }

    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    /** Sets what breaking this block drops (no loot tables in the stand-in); see getDrops. */
    public Block withDrops(Function<BlockState, List<ItemStack>> drops) {
        this.drops = drops;
        return this;
    }

    /** What breaking the state drops: the block's drop function, else one of its item (nothing for AIR); then the global loot modifiers. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        Block block = state.getBlock();
        Item item = block.asItem();
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>(block.drops != null ? block.drops.apply(state)
                : item == Items.AIR ? List.of() : List.of(new ItemStack(item)));
        LootParams params = new LootParams(level, Map.of(LootContextParams.BLOCK_STATE, state), Map.of(), 0.0F);
        return new ArrayList<>(LootModifierManager.apply(loot, new LootContext.Builder(params).create(Optional.empty())));
    }

    /** Called by BlockState.randomTick; plain blocks do nothing. */
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    /** Blocks that carry a block entity return a new one; the level stores it when the block is set. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    @Override public String toString() {
        return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
