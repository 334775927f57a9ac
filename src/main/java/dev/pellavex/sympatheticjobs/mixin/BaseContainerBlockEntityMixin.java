/*
 * Drops every brew ownership record of a brewing stand before its slot 3, the ingredient slot, is
 * set or emptied by any of the three slot methods, and before the whole container is cleared. The
 * hooks sit on the shared container base class, and the instanceof check limits them to brewing
 * stands. All of them run at HEAD, so the records are gone before the contents change.
 */
package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.common.jobs.brewer.BrewOwnership;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BaseContainerBlockEntity.class)
public abstract class BaseContainerBlockEntityMixin {
	@Inject(method = "setItem", at = @At("HEAD"))
	private void sympatheticjobs$beforeSetItem(
			final int slot,
			final ItemStack stack,
			final CallbackInfo ci
	) {
		if (slot == 3 && (Object) this instanceof final BrewingStandBlockEntity stand) {
			BrewOwnership.clearAll(stand);
		}
	}

	@Inject(method = "removeItem", at = @At("HEAD"))
	private void sympatheticjobs$beforeRemoveItem(
			final int slot,
			final int amount,
			final CallbackInfoReturnable<ItemStack> cir
	) {
		if (slot == 3 && (Object) this instanceof final BrewingStandBlockEntity stand) {
			BrewOwnership.clearAll(stand);
		}
	}

	@Inject(method = "removeItemNoUpdate", at = @At("HEAD"))
	private void sympatheticjobs$beforeRemoveItemNoUpdate(
			final int slot,
			final CallbackInfoReturnable<ItemStack> cir
	) {
		if (slot == 3 && (Object) this instanceof final BrewingStandBlockEntity stand) {
			BrewOwnership.clearAll(stand);
		}
	}

	@Inject(method = "clearContent", at = @At("HEAD"))
	private void sympatheticjobs$beforeClearContent(final CallbackInfo ci) {
		// Clearing the container empties the ingredient slot too, so no slot check is needed here.
		if ((Object) this instanceof final BrewingStandBlockEntity stand) {
			BrewOwnership.clearAll(stand);
		}
	}
}
