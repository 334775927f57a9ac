package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.common.provenance.TaintWriteInterceptor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Provenance: every block write on a server level reaches {@link TaintWriteInterceptor}, so a block
 * a player places is marked non-natural and a natural runtime write clears the mark. The hook sits
 * on the four-argument setBlock, which the other setBlock forms hand on to.
 */
@Mixin(Level.class)
public abstract class LevelSetBlockMixin {
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("RETURN"))
    private void sympatheticjobs$recordServerWrite(BlockPos pos, BlockState state, int flags, int recursionLeft,
            CallbackInfoReturnable<Boolean> cir) {
        // Only a write that went through is recorded, and client levels are left alone.
        if (cir.getReturnValueZ() && (Object) this instanceof ServerLevel level) {
            TaintWriteInterceptor.onServerBlockWrite(level, pos, state);
        }
    }
}
