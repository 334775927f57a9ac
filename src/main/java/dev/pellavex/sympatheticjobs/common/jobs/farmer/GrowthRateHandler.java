/*
 * Changes how fast plants grow, using server config and a per-position multiplier from
 * BlockOwnership.growthMultiplier. Config can cancel bone meal. Below 1.0, feature growth and crop
 * growth steps are randomly cancelled. Above 1.0, a crop's growth step is replaced by several
 * extra random ticks, with the BOOSTING thread-local keeping those ticks from boosting again.
 * Saplings are skipped by both growth handlers.
 */
package dev.pellavex.sympatheticjobs.common.jobs.farmer;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.BonemealEvent;
import net.neoforged.neoforge.event.level.BlockGrowFeatureEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

@EventBusSubscriber(modid = "sympatheticjobs")
public final class GrowthRateHandler {
    private GrowthRateHandler() {
    }

    @SubscribeEvent
    public static void onBonemeal(BonemealEvent event) {
        if (!JobsRuntime.enabled()) return;

        if (event.getLevel().isClientSide()) return;

        // Bone meal is cancelled when rapid growth is disabled or bone meal is not allowed.
        if (JobsServerConfig.DISABLE_RAPID_GROWTH.get() || !JobsServerConfig.ALLOW_BONE_MEAL.get()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onGrowFeature(BlockGrowFeatureEvent event) {
        if (!JobsRuntime.enabled()) return;

        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.getBlockState(event.getPos()).getBlock() instanceof SaplingBlock) return;

        double multiplier = BlockOwnership.growthMultiplier(level, event.getPos());
        if (multiplier >= 1.0) return;
        // A multiplier of 0.25 cancels the growth when the roll is above 0.25, so about three
        // times in four.
        if (level.getRandom().nextDouble() > multiplier) {
            event.setCanceled(true);
        }
    }

    /**
     * LOWEST priority lets every other listener run first, so the result set here is the last one.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCropGrowPre(CropGrowEvent.Pre event) {
        if (!JobsRuntime.enabled()) return;

        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.getBlockState(event.getPos()).getBlock() instanceof SaplingBlock) return;

        double multiplier = BlockOwnership.growthMultiplier(level, event.getPos());
        if (multiplier < 1.0) {
            // Below 1.0 the growth step is skipped with probability 1 - multiplier.
            if (level.getRandom().nextDouble() >= Math.max(0.0, multiplier)) {
                event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
            }
            return;
        }

        // BOOSTING is true while the loop below runs its own randomTick; the nested event then
        // grows at the normal rate.
        if (multiplier == 1.0 || Boolean.TRUE.equals(BOOSTING.get())) return;

        // A multiplier of 2.3 gives 2 attempts, plus a third with chance 0.3.
        int attempts = (int) Math.floor(multiplier);
        double fractionalAttempt = multiplier - attempts;
        if (fractionalAttempt > 0.0 && level.getRandom().nextDouble() < fractionalAttempt) {
            attempts++;
        }

        // The natural growth step is replaced by the extra randomTick calls below; BOOSTING keeps those
        // calls from re-entering this handler.
        event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
        BOOSTING.set(Boolean.TRUE);
        try {
            BlockState original = level.getBlockState(event.getPos());
            for (int attempt = 0; attempt < attempts; attempt++) {
                BlockState current = level.getBlockState(event.getPos());
                // Growth changes only the state, so the loop stops once the block itself is gone
                // or replaced.
                if (!current.is(original.getBlock())) break;
                current.randomTick(level, event.getPos(), level.getRandom());
            }
        } finally {
            BOOSTING.set(Boolean.FALSE);
        }
    }

    /**
     * Starts at FALSE on every thread, so BOOSTING.get() above never returns null.
     */
    private static final ThreadLocal<Boolean> BOOSTING = ThreadLocal.withInitial(() -> Boolean.FALSE);
}
