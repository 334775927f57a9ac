/*
 * Describes box-shaped areas around a point. The horizontal half-width is the given radius, and
 * the vertical half-height comes from JobsServerConfig.verticalHalfRange for that radius. box,
 * blocks and contains all use these same inclusive extents, and entities queries the level with
 * the box.
 */
package dev.pellavex.sympatheticjobs.common.util;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SquareArea {
    private SquareArea() {}

    public static AABB box(Vec3 center, int horizontalRadius) {
        int vertical = JobsServerConfig.verticalHalfRange(horizontalRadius);
        return new AABB(
                center.x - horizontalRadius,
                center.y - vertical,
                center.z - horizontalRadius,
                center.x + horizontalRadius,
                center.y + vertical,
                center.z + horizontalRadius);
    }

    public static <T extends Entity> List<T> entities(ServerLevel level, Vec3 center, int horizontalRadius,
            Class<T> type, Predicate<T> filter) {
        // The filter::test reference adapts the java.util.function.Predicate to the predicate type
        // the level query takes.
        return level.getEntitiesOfClass(type, box(center, horizontalRadius), filter::test);
    }

    /**
     * Scans x, then z, with y innermost, and skips positions in unloaded chunks. It returns as
     * soon as the list reaches cap, so a cap of zero or less still returns the first match.
     */
    public static List<BlockPos> blocks(ServerLevel level, BlockPos center, int horizontalRadius,
            Predicate<BlockPos> filter, int cap) {
        int vertical = JobsServerConfig.verticalHalfRange(horizontalRadius);
        List<BlockPos> out = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                for (int dy = -vertical; dy <= vertical; dy++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (level.isLoaded(cursor) && filter.test(cursor)) {
                        // The cursor is mutated on every step, so each match is stored as an
                        // immutable copy. Otherwise every entry would share the last position.
                        out.add(cursor.immutable());
                        if (out.size() >= cap) {
                            return out;
                        }
                    }
                }
            }
        }
        return out;
    }

    public static boolean contains(Vec3 center, int horizontalRadius, Vec3 point) {
        int vertical = JobsServerConfig.verticalHalfRange(horizontalRadius);
        // The bounds are inclusive. Example: with radius 4 and center x 10, a point at x 14 is
        // inside and x 14.1 is outside.
        return Math.abs(point.x - center.x) <= horizontalRadius
                && Math.abs(point.z - center.z) <= horizontalRadius
                && Math.abs(point.y - center.y) <= vertical;
    }
}
