/*
 * Hooks container menu clicks so job handlers can set up a context before a vanilla take from a
 * result slot runs, and finish it afterward. Shift-clicks are wrapped at the quickMoveStack call
 * inside doClick. Other clicks are wrapped at the doClick call inside clicked.
 * TensuraSmithingAccess menus get their own adapter on both paths. Separately, head and return
 * hooks on clicked compare the brewing stand's ingredient slot and record which server player
 * changed it.
 */
package dev.pellavex.sympatheticjobs.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanCraftHandler;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanQuickMoveContext;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.TensuraSmithingAccess;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.TensuraSmithingAdapter;
import dev.pellavex.sympatheticjobs.common.jobs.brewer.BrewOwnership;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookCraftContext;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookCraftHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuMixin {
    @Unique
    private ItemStack sympatheticjobs$ingredientBefore = ItemStack.EMPTY;

    @Shadow
    public abstract Slot getSlot(int index);

    @WrapOperation(
            method = "doClick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/AbstractContainerMenu;quickMoveStack(Lnet/minecraft/world/entity/player/Player;I)Lnet/minecraft/world/item/ItemStack;")
    )
    private ItemStack sympatheticjobs$prepareCraftQuickMove(AbstractContainerMenu menu, Player player, int slotId,
            Operation<ItemStack> original) {
        Slot slot = menu.getSlot(slotId);
        // TensuraSmithingAccess menus take only this path, so the artisan and cook hooks below
        // never run for them.
        if (player instanceof ServerPlayer serverPlayer && menu instanceof TensuraSmithingAccess) {
            TensuraSmithingAdapter.Entry tensura = TensuraSmithingAdapter.prepare(menu, slot, serverPlayer);
            try {
                return original.call(menu, player, slotId);
            } finally {
                TensuraSmithingAdapter.finish(tensura);
            }
        }
        if (!(slot instanceof ResultSlot) || !(player instanceof ServerPlayer serverPlayer)) {
            return original.call(menu, player, slotId);
        }
        ArtisanQuickMoveContext.Entry artisan = ArtisanCraftHandler.prepareQuickMove(serverPlayer, slot.getItem());
        CookCraftContext.Entry cook = CookCraftHandler.prepareTransfer(serverPlayer, slot.getItem(), ((ResultSlotAccessor) slot).sympatheticjobs$getCraftSlots());
        // The finally block finishes each prepared context even if the move throws. Cook is
        // finished before artisan, the reverse of the order they were prepared.
        try {
            return original.call(menu, player, slotId);
        } finally {
            CookCraftHandler.finishTransfer(cook, slot);
            ArtisanCraftHandler.finishQuickMove(artisan, slot);
        }
    }

    @WrapOperation(
            method = "clicked",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/AbstractContainerMenu;doClick(IILnet/minecraft/world/inventory/ClickType;Lnet/minecraft/world/entity/player/Player;)V")
    )
    private void sympatheticjobs$prepareDirectCraft(AbstractContainerMenu menu, int slotId, int button,
            ClickType clickType, Player player, Operation<Void> original) {
        if (clickType != ClickType.QUICK_MOVE && slotId >= 0 && slotId < menu.slots.size()
                && player instanceof ServerPlayer serverPlayer
                && menu instanceof TensuraSmithingAccess
                && (clickType == ClickType.PICKUP || clickType == ClickType.SWAP || clickType == ClickType.THROW)) {
            TensuraSmithingAdapter.Entry tensura = TensuraSmithingAdapter.prepare(menu, menu.getSlot(slotId), serverPlayer);
            try {
                original.call(menu, slotId, button, clickType, player);
            } finally {
                TensuraSmithingAdapter.finish(tensura);
            }
            return;
        }
        // Shift-clicks pass straight through here because doClick reaches quickMoveStack, which
        // the wrap above already handles. This keeps contexts from being prepared twice.
        if (clickType == ClickType.QUICK_MOVE || slotId < 0 || slotId >= menu.slots.size()
                || !(player instanceof ServerPlayer serverPlayer)
                || !(menu.getSlot(slotId) instanceof ResultSlot resultSlot)) {
            original.call(menu, slotId, button, clickType, player);
            return;
        }

        boolean supportedTake = clickType == ClickType.PICKUP || clickType == ClickType.SWAP
                || clickType == ClickType.THROW;
        // For SWAP the button is the player inventory index. An out-of-range index or an occupied
        // target slot passes through unhooked. Example: button 2 while inventory slot 2 holds an
        // item.
        boolean blockedSwap = clickType == ClickType.SWAP
                && (button < 0 || button >= serverPlayer.getInventory().getContainerSize()
                || !serverPlayer.getInventory().getItem(button).isEmpty());
        if (!supportedTake || blockedSwap) {
            original.call(menu, slotId, button, clickType, player);
            return;
        }
        ArtisanQuickMoveContext.Entry artisan = ArtisanCraftHandler.prepareQuickMove(serverPlayer, resultSlot.getItem());
        // Flags swaps and left-click pickups with an empty cursor as complete-stack takes. Throws,
        // right-clicks and pickups while holding a stack pass false.
        boolean completeStackPath = clickType == ClickType.SWAP
                || clickType == ClickType.PICKUP && button == 0 && menu.getCarried().isEmpty();
        CookCraftContext.Entry cook = CookCraftHandler.prepareTransfer(serverPlayer, resultSlot.getItem(),
                ((ResultSlotAccessor) resultSlot).sympatheticjobs$getCraftSlots(), completeStackPath);
        try {
            original.call(menu, slotId, button, clickType, player);
        } finally {
            CookCraftHandler.finishTransfer(cook, resultSlot);
            ArtisanCraftHandler.finishQuickMove(artisan, resultSlot);
        }
    }

    @Inject(method = "clicked", at = @At("HEAD"))
    private void sympatheticjobs$beforeClick(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        // Slot 3 of the brewing stand menu holds the ingredient.
        if ((Object) this instanceof BrewingStandMenu && player instanceof ServerPlayer) {
            // The stack is copied because the click mutates the live stack in the slot, which
            // would make the comparison at the return always match.
            sympatheticjobs$ingredientBefore = getSlot(3).getItem().copy();
        }
    }

    @Inject(method = "clicked", at = @At("RETURN"))
    private void sympatheticjobs$afterClick(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        if (!((Object) this instanceof BrewingStandMenu) || !(player instanceof ServerPlayer serverPlayer)
                || serverPlayer instanceof FakePlayer) {
            return;
        }
        ItemStack after = getSlot(3).getItem();
        // An unchanged ingredient means the click did not touch slot 3, so no ownership is
        // recorded.
        if (ItemStack.matches(sympatheticjobs$ingredientBefore, after)) {
            return;
        }

        Container container = ((BrewingStandMenuAccessor) this).sympatheticjobs$getBrewingStand();
        // Only brewing stands backed by a block entity are recorded. Any other container behind
        // the menu is skipped.
        if (container instanceof BrewingStandBlockEntity stand) {
            BrewOwnership.recordPending(stand, serverPlayer, after);
        }
    }
}
