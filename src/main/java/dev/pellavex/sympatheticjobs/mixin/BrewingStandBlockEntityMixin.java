/*
 * Lets the Brewer job change how long a brewing stand takes and respond to finished brews. On
 * server levels, the 400-tick brew duration in serverTick is replaced by the value from
 * BrewerHandler. After NeoForge's potion-brewed hook, each non-empty bottle in slots 0 to 2 is
 * reported to BrewerHandler, and the stand's active ownership is cleared in a finally block.
 */
package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.common.jobs.brewer.BrewOwnership;
import dev.pellavex.sympatheticjobs.common.jobs.brewer.BrewerHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BrewingStandBlockEntity.class)
public abstract class BrewingStandBlockEntityMixin {
	/**
	 * Replaces the vanilla brew duration for stands in a server level.
	 */
	@ModifyConstant(
			method = "serverTick",
			constant = @Constant(intValue = 400)
	)
	private static int sympatheticjobs$brewTime(
			final int original,
			final Level level,
			final BlockPos pos,
			final BlockState state,
			final BrewingStandBlockEntity blockEntity
	) {
		// Client-side levels keep the vanilla duration.
		if (!(level instanceof ServerLevel)) {
			return original;
		}
		return BrewerHandler.brewTime(blockEntity, original);
	}

	/**
	 * Runs right after the potions are brewed, handling each filled bottle slot
	 * in order and then clearing the stand's active ownership.
	 */
	@Inject(
			method = "doBrew",
			at = @At(
					value = "INVOKE",
					target = "Lnet/neoforged/neoforge/event/EventHooks;onPotionBrewed(Lnet/minecraft/core/NonNullList;)V",
					shift = At.Shift.AFTER
			)
	)
	private static void sympatheticjobs$afterBrew(
			final Level level,
			final BlockPos pos,
			final NonNullList<ItemStack> items,
			final CallbackInfo ci
	) {
		if (!(level instanceof final ServerLevel serverLevel)) {
			return;
		}
		// doBrew is static and receives only the position, so the stand is looked up again. If the
		// block entity is missing or of another type, handling is skipped and active ownership is
		// left as it is.
		if (!(serverLevel.getBlockEntity(pos) instanceof final BrewingStandBlockEntity stand)) {
			return;
		}
		// The finally block clears active ownership even if a handler throws, so a failed brew
		// does not leave ownership behind.
		try {
			for (int slot = 0; slot < 3; slot++) {
				final ItemStack bottle = items.get(slot);
				if (!bottle.isEmpty()) {
					BrewerHandler.onBrewFinished(serverLevel, stand, bottle);
				}
			}
		} finally {
			BrewOwnership.clearActive(stand);
		}
	}
}
