// Stand-in for NeoForge 21.1's BlockGrowFeatureEvent: a block (e.g. a sapling or mushroom) is about to grow into a feature.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BlockGrowFeatureEvent extends net.neoforged.neoforge.event.level.LevelEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final BlockPos pos;

    public BlockGrowFeatureEvent(Level level, BlockPos pos) {
        super(level);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }
}
