package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.client.FriendOutlineHandler;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client only: the renderer asks a client entity whether it glows and in which colour. A marked
 * friend answers yes, in its job colour; every other entity answers as before.
 */
@Mixin(Entity.class)
public abstract class EntityFriendOutlineMixin {
    @Inject(method = "isCurrentlyGlowing", at = @At("HEAD"), cancellable = true)
    private void sympatheticjobs$friendGlows(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self.level().isClientSide() && FriendOutlineHandler.outlineColour(self) != 0) cir.setReturnValue(true);
    }

    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void sympatheticjobs$friendColour(CallbackInfoReturnable<Integer> cir) {
        Entity self = (Entity) (Object) this;
        int colour = self.level().isClientSide() ? FriendOutlineHandler.outlineColour(self) : 0;
        if (colour != 0) cir.setReturnValue(colour);
    }
}
