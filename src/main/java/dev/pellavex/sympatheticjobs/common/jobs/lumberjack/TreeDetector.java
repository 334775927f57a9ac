package dev.pellavex.sympatheticjobs.common.jobs.lumberjack;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.provenance.TaintWriteInterceptor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Connected log detection for lumberjack tree felling: 26-neighbour BFS from the broken log over
 * same-type natural logs, bounded by count and horizontal radius, requiring a leaf canopy.
 */
public final class TreeDetector {

    /** Minimum leaf faces touching the tree's logs for it to count as a tree. */
    private static final int MIN_LEAVES = 3;

    /**
     * All 26 offsets, diagonals included, so logs touching only at an edge or corner still
     * connect.
     */
    private static final List<BlockPos> NEIGHBOURS = buildNeighbours();

    private TreeDetector() {}

    private static List<BlockPos> buildNeighbours() {
        List<BlockPos> out = new ArrayList<>(26);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dy != 0 || dz != 0) {
                        out.add(new BlockPos(dx, dy, dz));
                    }
                }
            }
        }
        return List.copyOf(out);
    }

    /** Outcome of one tree detection. */
    public record Result(List<BlockPos> logs, boolean aborted) {

        public static final Result NONE = new Result(List.of(), false);

        public static Result overBudget() {
            return new Result(List.of(), true);
        }

        /**
         * Both NONE and an aborted result have no logs, so neither is fellable.
         */
        public boolean isFellable() {
            return !logs.isEmpty();
        }
    }

    /**
     * Detects the tree (if any) connected to the broken log at {@code origin}. Returns
     * {@link Result#NONE} when there is no natural tree with a canopy, and an aborted result when
     * the connected logs exceed the configured maximum.
     */
    public static Result detect(ServerLevel level, BlockPos origin) {
        BlockState originState = level.getBlockState(origin);
        if (!originState.is(JobsBlockTags.LUMBERJACK_LOG)) {
            return Result.NONE;
        }
        // A non-natural origin means no fell at all, even when natural logs touch it.
        if (TaintWriteInterceptor.isNonNatural(level, origin)) {
            // The broken log itself is not natural.
            return Result.NONE;
        }
        int maxLogs = JobsServerConfig.TREE_FELL_MAX_LOGS.get();
        int maxRadius = JobsServerConfig.TREE_FELL_MAX_RADIUS.get();

        Set<BlockPos> logs = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        // The origin counts toward maxLogs. With a max of 100, finding a 101st log aborts.
        logs.add(origin);
        queue.add(origin);
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            for (BlockPos offset : NEIGHBOURS) {
                BlockPos next = current.offset(offset);
                if (logs.contains(next)) {
                    continue;
                }
                // The radius limits only X and Z. A radius of 4 allows a 9 by 9 column, and height
                // is bounded only by maxLogs.
                if (Math.abs(next.getX() - origin.getX()) > maxRadius
                        || Math.abs(next.getZ() - origin.getZ()) > maxRadius) {
                    continue;
                }
                // Unloaded positions are skipped, so a tree crossing into unloaded chunks is found
                // only in part.
                if (!level.isLoaded(next)) {
                    continue;
                }
                BlockState state = level.getBlockState(next);
                // Only the same block as the origin is followed, so touching trees of another wood
                // type are not included.
                if (state.getBlock() != originState.getBlock()) {
                    continue;
                }
                // Non-natural logs are neither collected nor searched through.
                if (TaintWriteInterceptor.isNonNatural(level, next)) {
                    continue;
                }
                logs.add(next);
                if (logs.size() > maxLogs) {
                    return Result.overBudget();
                }
                queue.add(next);
            }
        }
        if (!hasCanopy(level, logs)) {
            return Result.NONE;
        }
        // The list comes from a HashSet, so its order is not the search order.
        return new Result(List.copyOf(logs), false);
    }

    /**
     * Counts leaf faces, not leaf blocks. One leaf touching two logs counts twice, and the search
     * stops at MIN_LEAVES.
     */
    private static boolean hasCanopy(ServerLevel level, Set<BlockPos> logs) {
        int leaves = 0;
        for (BlockPos log : logs) {
            for (Direction direction : Direction.values()) {
                BlockPos side = log.relative(direction);
                if (logs.contains(side) || !level.isLoaded(side)) {
                    continue;
                }
                if (level.getBlockState(side).is(JobsBlockTags.LUMBERJACK_LEAVES) && ++leaves >= MIN_LEAVES) {
                    return true;
                }
            }
        }
        return false;
    }
}
