package dev.pellavex.sympatheticjobs.client;

import dev.pellavex.sympatheticjobs.common.network.FriendMarkerPayload;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Client-side store of the friend-marker set, so each marked friend can be painted with a
 * coloured outline (see {@link FriendOutlineHandler}).
 *
 * <p>This store caches the full set received from the server and the renderer asks it on each
 * frame, so entities loaded after the payload arrives are still coloured.
 */
public final class ClientFriendMarkers {

    /**
     * These fields are replaced as whole references and never modified in place, so a reader on
     * another thread sees either the old set or the new one.
     */
    private static volatile List<FriendMarkerPayload.Marker> markers = List.of();

    /** Entity ids of shaman markers (green). */
    private static volatile Set<Integer> shamanIds = Set.of();
    /** Entity ids of guardian markers (blue). */
    private static volatile Set<Integer> guardianIds = Set.of();

    private ClientFriendMarkers() {}

    /** Current friend-marker set. Empty when no one. */
    public static List<FriendMarkerPayload.Marker> markers() {
        return markers;
    }

    /** Receives a fresh marker set from the server. */
    public static void accept(FriendMarkerPayload payload) {
        markers = payload.markers();
        // Negative entity ids are dropped. The guardian flag decides which of the two id sets each
        // marker goes into.
        shamanIds = payload.markers().stream().filter(m -> m.entityId() >= 0 && !m.guardian())
                .map(FriendMarkerPayload.Marker::entityId).collect(Collectors.toUnmodifiableSet());
        guardianIds = payload.markers().stream().filter(m -> m.entityId() >= 0 && m.guardian())
                .map(FriendMarkerPayload.Marker::entityId).collect(Collectors.toUnmodifiableSet());
    }

    /**
     * The outline colour for {@code entityId} as a packed {@code 0x00RRGGBB} int (0 = no outline).
     * Guardians are blue, shamans green.
     */
    public static int outlineColour(int entityId) {
        // Guardian is checked first, so an id listed under both roles gets blue.
        if (guardianIds.contains(entityId)) {
            return 0x5599FF;
        }
        if (shamanIds.contains(entityId)) {
            return 0x55FF55;
        }
        // 0 is reserved for "no outline", so neither colour may be pure black.
        return 0;
    }

    /** Clears all state so colours don't linger. */
    public static void clear() {
        markers = List.of();
        shamanIds = Set.of();
        guardianIds = Set.of();
    }
}
