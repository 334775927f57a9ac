/*
 * Applies the Enchanter table boost and XP to Apothic Enchanting's table menu, which is matched by
 * name and may be absent. At the start of clickMenuButton it stores the server player, the chosen
 * option's cost and a copy of the input item. Inside the enchanting callback it records whether
 * any enchantments were selected and swaps in the boosted list. At the end it awards XP only if
 * enchantments were applied and the click returned true, then clears the stored state.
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
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the player-owned Enchanter table bonus and XP to Apothic
 * Enchanting's enchantment table.
 */
@Pseudo
@Mixin(
		targets = "dev.shadowsoffire.apothic_enchanting.table.ApothEnchantmentMenu",
		remap = false
)
public abstract class ApothEnchantmentMenuMixin {
	@Unique private ServerPlayer sympatheticjobs$apothPlayer;
	@Unique private ItemStack sympatheticjobs$apothInput = ItemStack.EMPTY;
	@Unique private int sympatheticjobs$apothCost;
	@Unique private boolean sympatheticjobs$apothApplied;

	@Inject(method = "clickMenuButton", at = @At("HEAD"))
	private void sympatheticjobs$captureApothAction(
			final Player player,
			final int id,
			final CallbackInfoReturnable<Boolean> cir
	) {
		final EnchantmentMenu menu = (EnchantmentMenu) (Object) this;
		this.sympatheticjobs$apothPlayer = player instanceof final ServerPlayer serverPlayer
				? serverPlayer
				: null;
		// Button ids outside the costs array record a cost of 0 and an empty input instead of
		// causing an index error.
		final boolean valid = id >= 0 && id < menu.costs.length;
		this.sympatheticjobs$apothCost = valid ? menu.costs[id] : 0;
		this.sympatheticjobs$apothInput = valid ? menu.getSlot(0).getItem().copy() : ItemStack.EMPTY;
		this.sympatheticjobs$apothApplied = false;
	}

	@ModifyArg(
			method = "lambda$clickMenuButton$0",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/item/Item;applyEnchantments(Lnet/minecraft/world/item/ItemStack;Ljava/util/List;)Lnet/minecraft/world/item/ItemStack;"
			),
			index = 1
	)
	private List<EnchantmentInstance> sympatheticjobs$boostApothOutput(
			final List<EnchantmentInstance> selected
	) {
		// The flag is set even without a server player; the commit step checks the player
		// separately.
		this.sympatheticjobs$apothApplied = !selected.isEmpty();
		return this.sympatheticjobs$apothPlayer == null
				? selected
				: EnchanterHandler.boostTableResult(this.sympatheticjobs$apothPlayer, selected);
	}

	@Inject(method = "clickMenuButton", at = @At("RETURN"))
	private void sympatheticjobs$commitApothAction(
			final Player player,
			final int id,
			final CallbackInfoReturnable<Boolean> cir
	) {
		final ServerPlayer owner = this.sympatheticjobs$apothPlayer;
		final ItemStack input = this.sympatheticjobs$apothInput;
		final int cost = this.sympatheticjobs$apothCost;
		// Requires both a non-empty selection and a true return, so a click that returned false
		// awards nothing even if the callback ran.
		final boolean committed = this.sympatheticjobs$apothApplied
				&& Boolean.TRUE.equals(cir.getReturnValue());
		// All state is cleared before awarding, so a later click cannot reuse it.
		this.sympatheticjobs$apothPlayer = null;
		this.sympatheticjobs$apothInput = ItemStack.EMPTY;
		this.sympatheticjobs$apothCost = 0;
		this.sympatheticjobs$apothApplied = false;
		if (owner != null && committed) {
			EnchanterHandler.awardTableXp(owner, cost, input);
		}
	}
}
