/*
 * Exposes the crafting grid that a result slot draws from, a private field of the vanilla slot,
 * for other code to read.
 */
package dev.pellavex.sympatheticjobs.mixin;

import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ResultSlot.class)
public interface ResultSlotAccessor {
    @Accessor("craftSlots")
    CraftingContainer sympatheticjobs$getCraftSlots();
}
