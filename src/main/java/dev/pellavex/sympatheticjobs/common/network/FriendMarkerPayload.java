/*
 * Carries a list of marker entries, each an entity id, a position and a guardian flag, and is
 * registered in JobsNetwork as a client-bound payload whose handler passes it to
 * ClientPayloadHooks.handleFriendMarkers. The record caps the list at MAX_MARKERS and keeps it
 * immutable. The codec writes a varint count followed by each marker's varint id, three doubles
 * and a boolean, and reads the same order back. Non-finite coordinates are rejected on both encode
 * and decode, and a decoded count outside 0 to MAX_MARKERS is rejected.
 */
package dev.pellavex.sympatheticjobs.common.network;

import dev.pellavex.sympatheticjobs.SympatheticJobs;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Friend marker positions sent to the client.
 */
public record FriendMarkerPayload(List<FriendMarkerPayload.Marker> markers) implements CustomPacketPayload {
    public static final Type<FriendMarkerPayload> TYPE =
            new Type<>(SympatheticJobs.id("friend_markers"));

    /** Upper bound on markers per packet; extra markers are dropped. */
    private static final int MAX_MARKERS = 64;

    /** @param entityId id of the marked entity */
    public record Marker(int entityId, double x, double y, double z, boolean guardian) {}

    /**
     * Every construction, including the decoder's, passes through here. A null list becomes empty,
     * and List.copyOf throws NullPointerException on a null element. For example, 70 markers keep
     * only the first 64.
     */
    public FriendMarkerPayload {
        // Defensive copy keeps packet contents immutable after enqueue.
        List<Marker> copy = markers == null ? List.of() : List.copyOf(markers);
        markers = copy.size() > MAX_MARKERS ? List.copyOf(copy.subList(0, MAX_MARKERS)) : copy;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, FriendMarkerPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The count goes first so the decoder knows how many fixed-layout entries
                        // follow, and it uses the same cap the decoder enforces.
                        int count = Math.min(MAX_MARKERS, p.markers.size());
                        buf.writeVarInt(count);
                        for (int i = 0; i < count; i++) {
                            Marker marker = p.markers.get(i);
                            // NaN or infinite coordinates abort encoding with EncoderException
                            // rather than being sent.
                            if (marker == null || !Double.isFinite(marker.x())
                                    || !Double.isFinite(marker.y())
                                    || !Double.isFinite(marker.z())) {
                                throw new EncoderException("Invalid friend marker coordinates");
                            }
                            buf.writeVarInt(marker.entityId());
                            buf.writeDouble(marker.x());
                            buf.writeDouble(marker.y());
                            buf.writeDouble(marker.z());
                            buf.writeBoolean(marker.guardian());
                        }
                    },
                    buf -> {
                        int count = buf.readVarInt();
                        // The count is checked before it sizes the ArrayList, so a negative or
                        // oversized value from the wire fails fast instead of allocating.
                        if (count < 0 || count > MAX_MARKERS) {
                            throw new DecoderException("Invalid friend marker count: " + count);
                        }
                        List<Marker> markers = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            int entityId = buf.readVarInt();
                            double x = buf.readDouble();
                            double y = buf.readDouble();
                            double z = buf.readDouble();
                            boolean guardian = buf.readBoolean();
                            // All five fields are read before the check, so a rejected entry still
                            // consumes exactly its bytes in the order the encoder wrote them.
                            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                                throw new DecoderException("Invalid friend marker coordinates");
                            }
                            markers.add(new Marker(entityId, x, y, z, guardian));
                        }
                        // The decoded list goes through the compact constructor again, which
                        // copies it into an immutable list.
                        return new FriendMarkerPayload(markers);
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
