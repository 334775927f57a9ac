/*
 * Hooks the take handler of the smithing bench's anonymous result slot class. It calls the adapter
 * before the vanilla body with the taken stack, and after it with only the player. Both injections
 * use require = 0, so a missing take method disables them instead of failing the load.
 */
package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.common.jobs.artisan.TensuraSmithingAdapter;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "io.github.manasmods.tensura.menu.SmithingBenchMenu$1", remap = false)
public abstract class TensuraSmithingResultSlotMixin {
    @Inject(method = "onTake", at = @At("HEAD"), require = 0)
    private void sympatheticjobs$beforeTake(Player player, ItemStack result, CallbackInfo ci) {
        // The cast passes the slot itself to the adapter.
        TensuraSmithingAdapter.beforeTake((Slot) (Object) this, player, result);
    }

    @Inject(method = "onTake", at = @At("RETURN"), require = 0)
    private void sympatheticjobs$completedTake(Player player, ItemStack result, CallbackInfo ci) {
        TensuraSmithingAdapter.completedTake((Slot) (Object) this, player);
    }
}
