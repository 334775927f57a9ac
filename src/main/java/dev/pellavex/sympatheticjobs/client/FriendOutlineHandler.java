package dev.pellavex.sympatheticjobs.client;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobsClientConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Drives the outline on marked friends by toggling the glowing tag on the marked entities.
 * Glowing gives an outline on every renderer (players + mobs) with vanilla render
 * behaviour, no mixin or render manipulation required.
 *
 * <p>Two details:
 * <ul>
 *   <li><b>Ownership marker</b> ({@link ClientFriendMarkers#wasGlowSetByUs}): we only un-glow an
 *       entity we actually glowed, so we never clobber other glow sources.</li>
 *   <li><b>Glowing effect preserved</b>: an entity that has the GLOWING mob effect keeps its
 *       glowing tag when we release it.</li>
 * </ul>
 */
@EventBusSubscriber(modid = JobId.NAMESPACE, value = Dist.CLIENT)
public final class FriendOutlineHandler {

    /** Recompute every N ticks (20 ticks = 1 s). */
    private static final int INTERVAL = 5;

    private static int tickCounter = 0;

    private FriendOutlineHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Runs on every tick without a level, not only on the interval ticks.
        if (mc.level == null) {
            // World gone — clear stale state so re-joins don't inherit colours.
            ClientFriendMarkers.clear();
            return;
        }

        // The counter only advances while a level exists, and only every fifth such tick does any
        // work.
        if (++tickCounter % INTERVAL != 0) {
            return;
        }

        // When the system or the config option is off, nobody counts as a friend, so every glow
        // this handler set is released on the next pass.
        boolean enabled = ClientJobsState.enabled() && JobsClientConfig.showFriendOutlines();
        // Per-entity reconcile: set glowing for friends, release only entities we set.
        java.util.Set<Integer> stillOwned = new java.util.HashSet<>();
        for (Entity entity : mc.level.entitiesForRendering()) {
            boolean isFriend = enabled && ClientFriendMarkers.outlineColour(entity.getId()) != 0;
            if (isFriend) {
                // An entity that is already glowing from another source is never claimed, so it is
                // never un-glowed here later.
                if (!entity.hasGlowingTag()) {
                    entity.setGlowingTag(true);
                    ClientFriendMarkers.rememberGlow(entity.getId());
                }
            } else if (entity.hasGlowingTag() && ClientFriendMarkers.wasGlowSetByUs(entity.getId())) {
                // Only un-glow what we set, and only if the GLOWING effect isn't active.
                if (!(entity instanceof LivingEntity living && living.hasEffect(MobEffects.GLOWING))) {
                    entity.setGlowingTag(false);
                }
                // Ownership is dropped even when the GLOWING effect keeps the tag on, so the
                // effect's glow is never cleared here afterwards.
                ClientFriendMarkers.forgetGlow(entity.getId());
            }
            if (ClientFriendMarkers.wasGlowSetByUs(entity.getId())) {
                stillOwned.add(entity.getId());
            }
        }
        // Only ids seen in this pass's render list stay owned.
        ClientFriendMarkers.retainGlowIds(stillOwned);
    }
}
