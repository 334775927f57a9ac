/*
 * Exposes BrewingStandMenu's brewingStand container field through a generated getter.
 */
package dev.pellavex.sympatheticjobs.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.BrewingStandMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BrewingStandMenu.class)
public interface BrewingStandMenuAccessor {
	@Accessor("brewingStand")
	Container sympatheticjobs$getBrewingStand();
}
