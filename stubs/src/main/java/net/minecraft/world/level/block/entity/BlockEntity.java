// Stand-in for Minecraft 1.21.1's BlockEntity: per-position block data with NeoForge persistent data and attachments.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class BlockEntity extends AttachmentHolder {
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    private CompoundTag persistentData;
    private boolean changed;
    private boolean removed;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }

    /**
     * Only sets a flag that isChanged reads; Minecraft's setChanged instead tells the level, which
     * marks the chunk as unsaved.
     */
    public void setChanged() { changed = true; }
    public boolean isChanged() { return changed; }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Subclasses write their fields here. */
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        return tag;
    }
}
