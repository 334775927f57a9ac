/*
 * Exposes ItemCombinerMenu's player field so AnvilMenuMixin can find the server player behind an
 * anvil.
 */
package dev.pellavex.sympatheticjobs.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ItemCombinerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemCombinerMenu.class)
public interface ItemCombinerMenuAccessor {
	@Accessor("player")
	Player sympatheticjobs$getPlayer();
}
