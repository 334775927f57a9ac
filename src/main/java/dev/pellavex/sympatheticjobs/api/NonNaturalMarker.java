package dev.pellavex.sympatheticjobs.api;

import dev.pellavex.sympatheticjobs.common.provenance.TaintWriteInterceptor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Public API for marking and querying "non-natural" blocks: blocks the player
 * placed (or otherwise transformed) themselves, as opposed to naturally generated ones.
 *
 * <p>Tracking is server-side.
 */
public final class NonNaturalMarker {

    private NonNaturalMarker() {
    }

    /**
     * Marks the block at {@code pos} in {@code level} as non-natural. Call this from
     * whatever code places or transforms blocks on a player's behalf.
     */
    public static void markNonNatural(ServerLevel level, BlockPos pos) {
        // A null level or position is ignored, and nothing is recorded.
        if (level == null || pos == null) {
            return;
        }
        // The mark carries whatever fingerprint the interceptor reports at the moment of the call.
        TaintWriteInterceptor.markNonNatural(level, pos, TaintWriteInterceptor.currentFingerprint());
    }

    /**
     * Whether the block at {@code pos} in {@code level} has been marked non-natural.
     * A null level or position counts as non-natural.
     */
    public static boolean isNonNatural(ServerLevel level, BlockPos pos) {
        // Unknown input answers true, so callers treat it as not natural.
        return level == null || pos == null || TaintWriteInterceptor.isNonNatural(level, pos);
    }
}
