// Stand-in for Minecraft 1.21.1's BaseContainerBlockEntity: a block entity whose slots are a Container.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected BaseContainerBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    protected abstract NonNullList<ItemStack> getItems();

    @Override public int getContainerSize() { return getItems().size(); }
    @Override public ItemStack getItem(int slot) { return getItems().get(slot); }

    @Override public void setItem(int slot, ItemStack stack) {
        // The stack is stored as given here, while Minecraft's setItem also trims it to the
        // container's maximum stack size.
        getItems().set(slot, stack);
        setChanged();
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItems().get(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) getItems().set(slot, ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItems().get(slot);
        getItems().set(slot, ItemStack.EMPTY);
        return stack;
    }

    public boolean isEmpty() { return getItems().stream().allMatch(ItemStack::isEmpty); }

    public void clearContent() { getItems().clear(); }
}
