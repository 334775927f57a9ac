// Stand-in for NeoForge 21.1's CropGrowEvent: a crop is about to take a growth step (Pre can deny it).
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class CropGrowEvent extends net.neoforged.neoforge.event.level.BlockEvent {
    protected CropGrowEvent(Level level, BlockPos pos, BlockState state) { super(level, pos, state); }

    public static class Pre extends CropGrowEvent {
        private Result result = Result.DEFAULT;

        public Pre(Level level, BlockPos pos, BlockState state) { super(level, pos, state); }

        public Result getResult() { return result; }

        public void setResult(Result result) { this.result = result; }

        public enum Result { DEFAULT, DO_NOT_GROW }
    }
}
