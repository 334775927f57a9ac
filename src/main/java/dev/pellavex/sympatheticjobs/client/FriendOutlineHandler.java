package dev.pellavex.sympatheticjobs.client;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobsClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Gives marked friends a coloured outline. In the game a client entity's glow is the server's
 * shared flag, which setting the glowing tag on the client does not change, and the outline takes
 * the team colour; so {@code EntityFriendOutlineMixin} answers the renderer's glow and colour
 * questions from {@link #outlineColour(Entity)}, which reads the marker set on each frame.
 * Other glow sources are never touched.
 */
@EventBusSubscriber(modid = JobId.NAMESPACE, value = Dist.CLIENT)
public final class FriendOutlineHandler {

    private FriendOutlineHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // World gone — clear stale state so re-joins don't inherit colours.
        if (Minecraft.getInstance().level == null) {
            ClientFriendMarkers.clear();
        }
    }

    /** The outline colour of {@code entity} as {@code 0x00RRGGBB} (0 = no friend outline). */
    public static int outlineColour(Entity entity) {
        // When the system or the config option is off, nobody counts as a friend.
        boolean enabled = ClientJobsState.enabled() && JobsClientConfig.showFriendOutlines();
        return enabled ? ClientFriendMarkers.outlineColour(entity.getId()) : 0;
    }
}
