// Stand-in for Minecraft 1.21.1's BrewingStandBlockEntity: five slots (bottles 0-2, ingredient 3, fuel 4), brew time and fuel; no brewing rules.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    public int brewTime;
    public int fuel;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override protected NonNullList<ItemStack> getItems() { return items; }

    /** Brewing is not simulated by the stand-in (the mod's mixins on it are not applied); the tick does nothing. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {}

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putShort("BrewTime", (short) brewTime);
        tag.putByte("Fuel", (byte) fuel);
    }
}
