package dev.pellavex.sympatheticjobs.common.provenance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Break tokens join a block break to the drops it resolves. A break opens a token per level and
 * position with its eligibility verdict; the drop event claims it once; every exit closes it.
 */
public final class BreakTokenTracker {
    private record Key(ResourceKey<Level> dimension, long pos) {
    }

    /** The value is the eligibility verdict fixed at break time. */
    private static final Map<Key, Boolean> OPEN = new ConcurrentHashMap<>();

    private BreakTokenTracker() {
    }

    public static void open(ServerLevel level, BlockPos pos, boolean eligible) {
        OPEN.put(key(level, pos), eligible);
    }

    /** True once, and only for an open token whose break was eligible. */
    public static boolean claim(ServerLevel level, BlockPos pos) {
        return Boolean.TRUE.equals(OPEN.remove(key(level, pos)));
    }

    public static void close(ServerLevel level, BlockPos pos) {
        OPEN.remove(key(level, pos));
    }

    private static Key key(ServerLevel level, BlockPos pos) {
        return new Key(level.dimension(), pos.asLong());
    }
}
