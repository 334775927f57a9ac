/*
 * Replaces the sapling random tick with one whose growth chance scales with a per-position
 * multiplier from block ownership. It keeps vanilla's loading and light checks and its
 * one-in-seven chance per attempt.
 */
package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.common.jobs.farmer.BlockOwnership;
import dev.pellavex.sympatheticjobs.common.provenance.TaintWriteInterceptor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SaplingBlock.class)
public abstract class SaplingBlockMixin {
    @Shadow
    public abstract void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random);

    @Inject(method = "randomTick", at = @At("HEAD"), cancellable = true)
    private void sympatheticjobs$scaledRandomTick(
            BlockState state,
            ServerLevel level,
            BlockPos pos,
            RandomSource random,
            CallbackInfo ci
    ) {
        double multiplier = BlockOwnership.growthMultiplier(level, pos);
        // A multiplier of 1 lets the vanilla tick run unchanged, and the tolerance absorbs
        // floating point error.
        if (Math.abs(multiplier - 1.0) < 1.0e-9) {
            return;
        }

        // Cancelled before the light check, so a scaled position never also runs the vanilla tick.
        ci.cancel();
        if (!level.isAreaLoaded(pos, 1) || level.getMaxLocalRawBrightness(pos.above()) < 9) {
            return;
        }

        if (multiplier <= 0.0) {
            return;
        }

        // The whole part gives guaranteed attempts and the fraction one more by chance. For
        // example, 2.3 yields 2 attempts, plus a third 30% of the time. The result is capped at
        // 16.
        int attempts = (int) Math.floor(multiplier);
        if (random.nextDouble() < multiplier - attempts) {
            attempts++;
        }
        attempts = Math.min(attempts, 16);

        for (int attempt = 0; attempt < attempts; attempt++) {
            BlockState current = level.getBlockState(pos);
            // The state is re-read on each attempt because a growth step may change it.
            if (current.getBlock() != (SaplingBlock) (Object) this || random.nextInt(7) != 0) {
                continue;
            }
            TaintWriteInterceptor.runNaturalRuntimeWrites(
                    () -> this.advanceTree(level, pos, current, random)
            );
            // Once the sapling has turned into something else, the remaining attempts stop.
            if (level.getBlockState(pos).getBlock() != (SaplingBlock) (Object) this) {
                return;
            }
        }
    }
}
