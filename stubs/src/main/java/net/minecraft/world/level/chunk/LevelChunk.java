// Stand-in for Minecraft 1.21.1's LevelChunk: one 16x16 column holding block states, block entities and attachments.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class LevelChunk extends AttachmentHolder {
    private final Level level;
    private final ChunkPos pos;
    private final Map<Long, BlockState> states = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
    public boolean isUnsaved() { return unsaved; }

    public BlockState getBlockState(BlockPos p) { return states.getOrDefault(p.asLong(), Blocks.AIR.defaultBlockState()); }

    /** Stores the state (AIR clears it) and replaces the block entity; returns the previous state. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        // Unlike Minecraft, which returns null when the new state equals the old one, this always
        // returns the previous state (air if none). It also runs no onPlace, onRemove or neighbour
        // updates.
        long key = p.asLong();
        BlockState old = state.isAir() ? states.remove(key) : states.put(key, state);
        if (old == null) old = Blocks.AIR.defaultBlockState();
        if (old.getBlock() != state.getBlock()) {
            BlockEntity removed = blockEntities.remove(key);
            if (removed != null) removed.setRemoved();
            BlockEntity created = state.getBlock().newBlockEntity(p.immutable(), state);
            if (created != null) {
                created.setLevel(level);
                blockEntities.put(key, created);
            }
        } else {
            BlockEntity entity = blockEntities.get(key);
            if (entity != null) entity.setBlockState(state);
        }
        unsaved = true;
        return old;
    }

    public BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p.asLong()); }
}
