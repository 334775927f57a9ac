/*
 * Holds one timed window: a kind label, a start and end game time, and lists of entity UUIDs and
 * string values, with a codec that saves and loads it. Decoding rejects oversized data or a blank
 * kind through the bounded codecs. The compact constructor instead repairs values built in code by
 * trimming strings and lists to the same limits. Callers test a window with isExpired against the
 * current game time and with covers against an entity UUID.
 */
package dev.pellavex.sympatheticjobs.common.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public record ActiveWindow(String kind, long startGameTime, long endGameTime,
        List<UUID> entities, List<String> values) {
    /**
     * Caps shared by the codec, which rejects larger input, and the constructor, which truncates
     * to them.
     */
    public static final int MAX_ENTITIES = 512;
    public static final int MAX_VALUES = 4_096;
    public static final int MAX_KIND_LENGTH = 64;
    public static final int MAX_VALUE_LENGTH = 512;

    private static final Codec<String> KIND_CODEC = boundedString(
            MAX_KIND_LENGTH, "window kind", false);
    private static final Codec<String> VALUE_CODEC = boundedString(
            MAX_VALUE_LENGTH, "window value", true);

    /**
     * Missing start and end default to 0 and missing lists to empty; only kind is required, and it
     * must be non-blank.
     */
    public static final Codec<ActiveWindow> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            KIND_CODEC.fieldOf("kind").forGetter(ActiveWindow::kind),
            Codec.LONG.optionalFieldOf("start", 0L).forGetter(ActiveWindow::startGameTime),
            Codec.LONG.optionalFieldOf("end", 0L).forGetter(ActiveWindow::endGameTime),
            UUIDUtil.CODEC.sizeLimitedListOf(MAX_ENTITIES).optionalFieldOf("entities", List.of())
                    .forGetter(ActiveWindow::entities),
            VALUE_CODEC.sizeLimitedListOf(MAX_VALUES).optionalFieldOf("values", List.of())
                    .forGetter(ActiveWindow::values)
    ).apply(inst, ActiveWindow::new));

    public ActiveWindow {
        // A null kind becomes the empty string rather than failing; a longer kind keeps its first
        // 64 characters.
        kind = kind == null ? "" : truncate(kind, MAX_KIND_LENGTH);
        // Nulls are dropped before the limit, so 600 entries with 100 nulls keep all 500 remaining
        // UUIDs.
        entities = entities == null ? List.of() : entities.stream()
                .filter(Objects::nonNull).limit(MAX_ENTITIES).toList();
        values = values == null ? List.of() : values.stream()
                .filter(Objects::nonNull)
                .map(value -> truncate(value, MAX_VALUE_LENGTH))
                .limit(MAX_VALUES).toList();
    }

    private static Codec<String> boundedString(
            int maxLength, String name, boolean allowEmpty) {
        // A failing kind reports "window kind must contain 1..64 characters".
        return Codec.STRING.validate(value -> value.length() <= maxLength
                && (allowEmpty || !value.isBlank())
                ? DataResult.success(value)
                : DataResult.error(() -> name + " must contain "
                + (allowEmpty ? "0" : "1") + ".." + maxLength + " characters"));
    }

    private static String truncate(String value, int maxLength) {
        return value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    public boolean isExpired(long gameTime) {
        // The end tick itself counts as expired, so a window decoded without an end (0) is expired
        // at any non-negative game time.
        return gameTime >= endGameTime;
    }

    public boolean covers(UUID entity) {
        return entities.contains(entity);
    }
}
