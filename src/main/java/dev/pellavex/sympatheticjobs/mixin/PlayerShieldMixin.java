/*
 * Hooks the head of the player's shield-disabling method and cancels it outright, so the vanilla
 * body never runs for qualifying players.
 */
package dev.pellavex.sympatheticjobs.mixin;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Guardian: a server player with a usable Guardian job never has their shield
 * disabled by {@link Player#disableShield()}.
 */
@Mixin(Player.class)
public abstract class PlayerShieldMixin {
    @Inject(method = "disableShield", at = @At("HEAD"), cancellable = true)
    private void sympatheticjobs$keepGuardianShield(CallbackInfo ci) {
        // With the jobs runtime off, vanilla behaviour is left untouched.
        if (!JobsRuntime.enabled()) {
            return;
        }

        // Only server-side players have job state to consult here, so client copies always fall
        // through to vanilla.
        if ((Object) this instanceof ServerPlayer player) {
            if (JobsStateManager.get(player).hasUsableJob(JobId.GUARDIAN)) {
                ci.cancel();
            }
        }
    }
}
