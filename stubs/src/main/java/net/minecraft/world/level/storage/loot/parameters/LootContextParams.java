// Stand-in for Minecraft 1.21.1's LootContextParams: the loot context keys the mod reads.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class LootContextParams {
    public static final LootContextParam<BlockState> BLOCK_STATE = new LootContextParam<>(ResourceLocation.withDefaultNamespace("block_state"));

    private LootContextParams() {}
}
