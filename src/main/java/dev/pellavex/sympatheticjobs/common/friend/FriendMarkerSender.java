/*
 * Every tenth tick of each server player, while the runtime is enabled and the client can receive
 * the payload, builds a marker list and sends it. The list holds the player's reachable Shaman and
 * Guardian friends that are within the job's level-based range. The list is sent even when empty.
 * Shaman friends come first with the guardian flag false, then Guardian friends with it true, so a
 * friend of both jobs gets two markers.
 */
package dev.pellavex.sympatheticjobs.common.friend;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.network.FriendMarkerPayload;
import dev.pellavex.sympatheticjobs.common.network.JobsNetwork;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Periodically sends the positions of a Shaman's or Guardian's reachable
 * friends within marker range to the player's client, which renders the
 * markers; a player with neither job is sent an empty set, so markers left from a job that is
 * gone clear. Only clients able to receive the payload are sent anything.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class FriendMarkerSender {

    /** ~2 Hz. */
    private static final int INTERVAL = 10;

    private FriendMarkerSender() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Each player is gated on their own tickCount, which gives ticks 0, 10, 20 and so on,
        // about twice a second.
        if (player.tickCount % INTERVAL != 0) {
            return;
        }

        JobsPlayerState state = JobsStateManager.get(player);
        boolean shaman = state.hasUsableJob(JobId.SHAMAN);
        boolean guardian = state.hasUsableJob(JobId.GUARDIAN);
        // A client that cannot receive the payload gets nothing, not even an empty list.
        if (!JobsNetwork.canSendTo(player, FriendMarkerPayload.TYPE)) {
            return;
        }

        List<FriendMarkerPayload.Marker> markers = new ArrayList<>();
        if (shaman) {
            collect(player, JobId.SHAMAN, false, markers);
        }
        if (guardian) {
            collect(player, JobId.GUARDIAN, true, markers);
        }
        // The payload is sent even with zero markers, which replaces whatever set the client last
        // received.
        PacketDistributor.sendToPlayer(player, new FriendMarkerPayload(markers));
    }

    private static void collect(ServerPlayer player, JobId job, boolean guardian,
            List<FriendMarkerPayload.Marker> out) {
        JobsPlayerState state = JobsStateManager.get(player);
        int level = state.progress(job).level();
        // Only GUARDIAN uses the guardian range; any other job passed in falls back to the Shaman
        // range.
        int range = job == JobId.GUARDIAN
                ? JobValues.guardianMarkerRange(level)
                : JobValues.shamanMarkerRange(level);
        // A negative range is clamped to 0, so only friends at zero distance remain; range 16
        // gives 256.
        double rangeSq = (double) Math.max(0, range) * Math.max(0, range);

        for (LivingEntity friend : FriendSelection.resolveReachable(player, job)) {
            // The comparison is strict, so a friend exactly at the range edge still gets a marker.
            if (player.distanceToSqr(friend) > rangeSq) {
                continue;
            }
            out.add(new FriendMarkerPayload.Marker(
                    friend.getId(), friend.getX(), friend.getY(), friend.getZ(), guardian));
        }
    }
}
