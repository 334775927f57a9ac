/*
 * Carries the clicking server player, the chosen option's cost and a copy of the input item from
 * the start of clickMenuButton into the enchanting callback it runs. There, the list handed to
 * applyEnchantments is replaced by EnchanterHandler's boosted list. XP is awarded right after
 * NeoForge's onPlayerEnchantItem hook, so it is only given when the callback gets that far. The
 * end of clickMenuButton clears the stored state so nothing carries over to the next click.
 */
package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.common.jobs.enchanter.EnchanterHandler;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side bridge between the vanilla enchantment table and the
 * per-player Enchanter bonus and XP.
 */
@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuMixin {
	@Unique private ServerPlayer sympatheticjobs$tablePlayer;
	@Unique private ItemStack sympatheticjobs$tableInput = ItemStack.EMPTY;
	@Unique private int sympatheticjobs$selectedCost;

	@Inject(method = "clickMenuButton", at = @At("HEAD"))
	private void sympatheticjobs$captureAction(
			final Player player,
			final int id,
			final CallbackInfoReturnable<Boolean> cir
	) {
		final EnchantmentMenu menu = (EnchantmentMenu) (Object) this;
		this.sympatheticjobs$tablePlayer = player instanceof final ServerPlayer serverPlayer
				? serverPlayer
				: null;
		// Ids outside the costs array give a cost of 0 and an empty input instead of an index
		// error.
		this.sympatheticjobs$selectedCost = id >= 0 && id < menu.costs.length
				? menu.costs[id]
				: 0;
		this.sympatheticjobs$tableInput = id >= 0 && id < menu.costs.length
				? menu.getSlot(0).getItem().copy()
				: ItemStack.EMPTY;
	}

	/**
	 * The enchantment list passed to {@code Item.applyEnchantments} is the
	 * result that gets applied to the item.
	 */
	@ModifyArg(
			method = "lambda$clickMenuButton$1",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/item/Item;applyEnchantments(Lnet/minecraft/world/item/ItemStack;Ljava/util/List;)Lnet/minecraft/world/item/ItemStack;"
			),
			index = 1
	)
	private List<EnchantmentInstance> sympatheticjobs$boostActualResult(
			final List<EnchantmentInstance> enchantments
	) {
		// A click without a server player leaves the list untouched.
		if (this.sympatheticjobs$tablePlayer == null) {
			return enchantments;
		}
		return EnchanterHandler.boostTableResult(
				this.sympatheticjobs$tablePlayer,
				enchantments
		);
	}

	@Inject(
			method = "lambda$clickMenuButton$1",
			at = @At(
					value = "INVOKE",
					target = "Lnet/neoforged/neoforge/common/CommonHooks;onPlayerEnchantItem(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;Ljava/util/List;)V",
					shift = At.Shift.AFTER
			)
	)
	private void sympatheticjobs$awardCommittedAction(final CallbackInfo ci) {
		// Uses the cost and input captured before the item changed, not the enchanted result.
		if (this.sympatheticjobs$tablePlayer != null) {
			EnchanterHandler.awardTableXp(
					this.sympatheticjobs$tablePlayer,
					this.sympatheticjobs$selectedCost,
					this.sympatheticjobs$tableInput
			);
		}
	}

	@Inject(method = "clickMenuButton", at = @At("RETURN"))
	private void sympatheticjobs$clearAction(
			final Player player,
			final int id,
			final CallbackInfoReturnable<Boolean> cir
	) {
		// Runs on every return, including clicks that never reached the callback.
		this.sympatheticjobs$tablePlayer = null;
		this.sympatheticjobs$tableInput = ItemStack.EMPTY;
		this.sympatheticjobs$selectedCost = 0;
	}
}
