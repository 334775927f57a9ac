/*
 * Hooks the anvil's result calculation so that, for a server player with a usable Enchanter job
 * doing a book operation, enchantments may combine despite vanilla incompatibility, levels may
 * exceed the normal maximum up to the job cap, the too-expensive check is lifted and the final
 * cost is discounted. Each createResult call resets a flag at its start and sets it if vanilla
 * reaches setEnchantments. At its end it records the undiscounted cost and an output copy, then
 * raises book levels and applies the discount. onTake snapshots those values at its start and, at
 * its end, awards Enchanter XP from them once the left slot is consumed.
 */
package dev.pellavex.sympatheticjobs.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.jobs.enchanter.AnvilCostHandler;
import dev.pellavex.sympatheticjobs.common.jobs.enchanter.EnchanterCombineHandler;
import dev.pellavex.sympatheticjobs.common.jobs.enchanter.EnchanterHandler;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies an Enchanter job discount to anvil book operations.
 */
@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin {

	/**
	 * True only when the current createResult call reached vanilla's setEnchantments call; it
	 * gates the book-level raise so other result paths are left alone.
	 */
	@Unique private boolean sympatheticjobs$vanillaCalculation;
	/**
	 * Cost from the last createResult before any discount, so XP is based on the undiscounted
	 * cost.
	 */
	@Unique private int sympatheticjobs$originalCost;
	/**
	 * Copy of the output slot from the last createResult, so later changes to the live stack do
	 * not alter it.
	 */
	@Unique private ItemStack sympatheticjobs$preview = ItemStack.EMPTY;
	/**
	 * Snapshot fields filled at the start of onTake and cleared at its end, carrying state across
	 * vanilla's take logic.
	 */
	@Unique private ItemStack sympatheticjobs$takenInput = ItemStack.EMPTY;
	@Unique private ItemStack sympatheticjobs$takenOutput = ItemStack.EMPTY;
	@Unique private int sympatheticjobs$takenCost;

	@Inject(method = "createResult", at = @At("HEAD"))
	private void sympatheticjobs$beginCalculation(final CallbackInfo ci) {
		// Cleared first so a flag from an earlier calculation cannot leak into this one.
		this.sympatheticjobs$vanillaCalculation = false;
	}

	@Inject(
			method = "createResult",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;setEnchantments(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/enchantment/ItemEnchantments;)V"
			),
			require = 0
	)
	private void sympatheticjobs$markVanillaCalculation(final CallbackInfo ci) {
		// With require = 0 the mixin still loads if this call site is missing; the flag then stays
		// false and the book-level raise is skipped.
		this.sympatheticjobs$vanillaCalculation = true;
	}

	@Redirect(
			method = "createResult",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/item/enchantment/Enchantment;areCompatible(Lnet/minecraft/core/Holder;Lnet/minecraft/core/Holder;)Z"
			),
			require = 0
	)
	private boolean sympatheticjobs$allowIncompatible(
			final Holder<Enchantment> first,
			final Holder<Enchantment> second
	) {
		// Eligible book operations accept any pair unless either enchantment is in the denylist
		// tag, so two mutually exclusive, non-denylisted enchantments pass here.
		if (this.sympatheticjobs$isEligible()
				&& !first.is(EnchanterCombineHandler.DENYLIST)
				&& !second.is(EnchanterCombineHandler.DENYLIST)) {
			return true;
		}
		// Otherwise fall back to the normal compatibility check.
		return Enchantment.areCompatible(first, second);
	}

	@Redirect(
			method = "createResult",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/item/enchantment/Enchantment;getMaxLevel()I"
			),
			require = 0
	)
	private int sympatheticjobs$raiseLevelCap(final Enchantment enchantment) {
		// Vanilla's maximum-level read goes through the job cap; ineligible operations get the
		// original value back.
		return this.sympatheticjobs$levelCap(enchantment, enchantment.getMaxLevel());
	}

	@Redirect(
			method = "createResult",
			at = @At(
					value = "INVOKE",
					target = "Ldev/shadowsoffire/apothic_enchanting/asm/EnchHooks;getMaxLevel(Lnet/minecraft/world/item/enchantment/Enchantment;)I",
					remap = false
			),
			require = 0
	)
	private int sympatheticjobs$raiseApothicLevelCap(final Enchantment enchantment) {
		// Same as the vanilla redirect but for Apothic Enchanting's hook; remap = false keeps the
		// target name as written, and require = 0 means nothing fails when the call is absent. The
		// incoming cap comes from EnchanterCombineHandler.
		final int externalCap = EnchanterCombineHandler.externalMaxLevel(enchantment);
		return this.sympatheticjobs$levelCap(enchantment, externalCap);
	}

	/**
	 * Ordinal 1 is the second DataSlot.get read in createResult; eligible operations see 0 there,
	 * others see the real value.
	 */
	@ModifyExpressionValue(
			method = "createResult",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/inventory/DataSlot;get()I",
					ordinal = 1
			)
	)
	private int sympatheticjobs$permitDiscountedExpensiveResult(final int computedCost) {
		// Vanilla marks expensive results as "too expensive" before our final
		// discount. Suppress that check for eligible book operations.
		return this.sympatheticjobs$isEligible() ? 0 : computedCost;
	}

	@Inject(method = "createResult", at = @At("RETURN"))
	private void sympatheticjobs$discountFinalCost(final CallbackInfo ci) {
		final AnvilMenu menu = (AnvilMenu) (Object) this;
		// Recorded for every calculation, eligible or not, so onTake always sees the latest
		// result; the cost is read before the discount below.
		this.sympatheticjobs$originalCost = menu.getCost();
		this.sympatheticjobs$preview = menu.getSlot(2).getItem().copy();
		final ServerPlayer player = this.sympatheticjobs$player();
		if (player == null || !this.sympatheticjobs$isEligible()) {
			return;
		}
		// Nothing to raise or discount when vanilla produced no output.
		if (menu.getSlot(2).hasItem()) {
			// The level raise runs only when this call reached vanilla's setEnchantments.
			if (this.sympatheticjobs$vanillaCalculation) {
				this.sympatheticjobs$enforceFinalBookLevels(player, menu);
			}
			// Synchronize the preview with any level bumps before discounting it.
			this.sympatheticjobs$preview = menu.getSlot(2).getItem().copy();
			final JobsPlayerState state = JobsStateManager.get(player);
			// The divisor depends on the player's Enchanter level, and AnvilCostHandler applies it
			// to the current cost; the long result is narrowed to int for the menu.
			final double divisor = JobValues.enchanterAnvilDivisor(
					state.progress(JobId.ENCHANTER).level()
			);
			final long discounted = AnvilCostHandler.discountedCost(menu.getCost(), divisor);
			// Writes and broadcasts only when the cost changed; broadcastChanges sends the new
			// cost to the client screen.
			if (discounted != menu.getCost()) {
				menu.setMaximumCost((int) discounted);
				menu.broadcastChanges();
			}
		}
	}

	@Inject(method = "onTake", at = @At("HEAD"))
	private void sympatheticjobs$captureAnvilTake(
			final Player player,
			final ItemStack stack,
			final CallbackInfo ci
	) {
		final AnvilMenu menu = (AnvilMenu) (Object) this;
		// Copied before vanilla's take logic consumes the left slot, so the snapshot still holds
		// the input.
		this.sympatheticjobs$takenInput = menu.getSlot(0).getItem().copy();
		// The output and cost come from the last createResult, not from the taken stack, so XP
		// reflects the pre-discount cost.
		this.sympatheticjobs$takenOutput = this.sympatheticjobs$preview.copy();
		this.sympatheticjobs$takenCost = this.sympatheticjobs$originalCost;
	}

	@Inject(method = "onTake", at = @At("RETURN"))
	private void sympatheticjobs$awardAnvilTake(
			final Player player,
			final ItemStack stack,
			final CallbackInfo ci
	) {
		final ItemStack input = this.sympatheticjobs$takenInput;
		final ItemStack output = this.sympatheticjobs$takenOutput;
		final int cost = this.sympatheticjobs$takenCost;
		// Cleared before any early return so each snapshot is used at most once.
		this.sympatheticjobs$takenInput = ItemStack.EMPTY;
		this.sympatheticjobs$takenOutput = ItemStack.EMPTY;
		this.sympatheticjobs$takenCost = 0;
		if (!(player instanceof final ServerPlayer owner)) {
			return;
		}
		final AnvilMenu menu = (AnvilMenu) (Object) this;
		// XP is granted only when the left slot is empty after the take, meaning the input was
		// consumed.
		if (!menu.getSlot(0).hasItem()) {
			EnchanterHandler.awardAnvilXp(owner, cost, input, output);
		}
	}

	/**
	 * For eligible operations the passed cap is replaced. Denylisted enchantments keep their own
	 * getMaxLevel, and all others get ENCHANT_LEVEL_CAP, which may be above or below externalCap.
	 * Ineligible operations, or a menu with no server player, return externalCap unchanged.
	 */
	private int sympatheticjobs$levelCap(final Enchantment enchantment, final int externalCap) {
		final ServerPlayer player = this.sympatheticjobs$player();
		if (player == null || !this.sympatheticjobs$isEligible()) {
			return externalCap;
		}
		// The tag check needs a Holder, so the bare Enchantment is wrapped through the player's
		// enchantment registry.
		final Holder<Enchantment> holder = player.registryAccess()
				.registryOrThrow(Registries.ENCHANTMENT)
				.wrapAsHolder(enchantment);
		return holder.is(EnchanterCombineHandler.DENYLIST)
				? enchantment.getMaxLevel()
				: JobLevelTables.ENCHANT_LEVEL_CAP;
	}

	/**
	 * Raises the output levels of matching book enchantments to the combined
	 * level, up to the job cap.
	 */
	private void sympatheticjobs$enforceFinalBookLevels(
			final ServerPlayer player,
			final AnvilMenu menu
	) {
		final ItemStack left = menu.getSlot(0).getItem();
		final ItemStack right = menu.getSlot(1).getItem();
		final ItemStack output = menu.getSlot(2).getItem();
		// Left levels come from getEnchantmentsForCrafting, while the book's levels come from its
		// stored-enchantments component.
		final ItemEnchantments leftEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(left);
		final ItemEnchantments bookEnchantments = right.getOrDefault(
				DataComponents.STORED_ENCHANTMENTS,
				ItemEnchantments.EMPTY
		);
		// Starts from the output's current enchantments, so entries vanilla already set can only
		// be raised, never lowered.
		final ItemEnchantments.Mutable result = new ItemEnchantments.Mutable(
				EnchantmentHelper.getEnchantmentsForCrafting(output)
		);
		boolean changed = false;

		for (final Object2IntMap.Entry<Holder<Enchantment>> entry : bookEnchantments.entrySet()) {
			final Holder<Enchantment> enchantment = entry.getKey();
			// Skips denylisted enchantments, ones absent from the output (level 0), and ones the
			// left item can't hold unless the player has instabuild. Because && binds tighter than
			// ||, instabuild overrides only the support check.
			if (enchantment.is(EnchanterCombineHandler.DENYLIST)
					|| result.getLevel(enchantment) == 0
					|| !left.supportsEnchantment(enchantment) && !player.getAbilities().instabuild) {
				continue;
			}
			// Skip enchantments that conflict with a denylisted enchantment
			// already present in the output.
			final boolean deniedConflict = result.keySet().stream().anyMatch(existing ->
					!existing.equals(enchantment)
							&& existing.is(EnchanterCombineHandler.DENYLIST)
							&& !Enchantment.areCompatible(enchantment, existing));
			if (deniedConflict) {
				continue;
			}

			final int leftLevel = leftEnchantments.getLevel(enchantment);
			final int bookLevel = entry.getIntValue();
			// Equal levels step up by one, otherwise the higher level wins: left 4 with book 4
			// gives 5, and left 2 with book 5 gives 5. Adding in long keeps bookLevel + 1 from
			// overflowing.
			final long combined = leftLevel == bookLevel
					? bookLevel + 1L
					: Math.max(leftLevel, bookLevel);
			final int cap = enchantment.is(EnchanterCombineHandler.DENYLIST)
					? enchantment.value().getMaxLevel()
					: JobLevelTables.ENCHANT_LEVEL_CAP;
			// Clamped to between 1 and the cap, so combined 5 with a cap of 3 gives 3.
			final int desired = (int) Math.max(1L, Math.min(cap, combined));
			// Only raises; a level already at or above desired is kept.
			if (result.getLevel(enchantment) < desired) {
				result.set(enchantment, desired);
				changed = true;
			}
		}

		// The output is rewritten only when some level rose.
		if (changed) {
			EnchantmentHelper.setEnchantments(output, result.toImmutable());
		}
	}

	private boolean sympatheticjobs$isEligible() {
		// Any failing check returns false before the later ones run; the slot contents are checked
		// last.
		if (!JobsRuntime.enabled()) {
			return false;
		}
		final ServerPlayer player = this.sympatheticjobs$player();
		if (player == null) {
			return false;
		}
		final JobsPlayerState state = JobsStateManager.get(player);
		if (!state.hasUsableJob(JobId.ENCHANTER)) {
			return false;
		}

		final AnvilMenu menu = (AnvilMenu) (Object) this;
		final ItemStack left = menu.getSlot(0).getItem();
		final ItemStack right = menu.getSlot(1).getItem();

		// Only book operations qualify for the Enchanter rules.
		return AnvilCostHandler.isBookOperation(left, right);
	}

	private ServerPlayer sympatheticjobs$player() {
		// Reads the menu's player field through the accessor. Client-side menus hold a non-server
		// player and get null, which turns off every hook here.
		return ((ItemCombinerMenuAccessor) this).sympatheticjobs$getPlayer() instanceof final ServerPlayer player
				? player
				: null;
	}
}
