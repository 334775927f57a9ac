/*
 * Holds one job's datapack definition. Brackets map string keys to numeric values over an
 * inclusive level range. Optional quality rows give five integer weights per level range. `CODEC`
 * decodes JSON and enforces bounds on list lengths, key lengths and values per bracket. The
 * compact constructor drops nulls and truncates lists for instances built directly in code. Both
 * `value` and `qualityRow` scan in list order and let the last covering entry win, so overlapping
 * ranges are settled by file order.
 */
package dev.pellavex.sympatheticjobs.common.config;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public record JobDefinition(
        List<Bracket> brackets,
        Optional<List<QualityRow>> quality) {

    public static final int MAX_BRACKETS = 128;
    public static final int MAX_QUALITY_ROWS = 128;
    public static final int MAX_VALUES_PER_BRACKET = 128;
    public static final int MAX_VALUE_KEY_LENGTH = 64;
    /**
     * Rejects blank keys, whether empty or whitespace-only. It also rejects keys longer than 64
     * characters, so a 65-character key fails the whole decode.
     */
    private static final Codec<String> VALUE_KEY_CODEC = Codec.STRING.validate(key -> key.isBlank()
            || key.length() > MAX_VALUE_KEY_LENGTH
            ? DataResult.error(() -> "job value key must contain 1.." + MAX_VALUE_KEY_LENGTH + " characters")
            : DataResult.success(key));
    /**
     * The size check runs after the whole map is decoded, so a bracket with 129 values fails
     * rather than being trimmed.
     */
    private static final Codec<Map<String, Double>> VALUES_CODEC =
            Codec.unboundedMap(VALUE_KEY_CODEC, Codec.DOUBLE)
                    .validate(values -> values.size() > MAX_VALUES_PER_BRACKET
                            ? DataResult.error(() -> "more than " + MAX_VALUES_PER_BRACKET
                                    + " values in one job bracket")
                            : DataResult.success(values));

    public record Bracket(int minLevel, int maxLevel, Map<String, Double> values) {
        static final Codec<Bracket> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.INT.fieldOf("min_level").forGetter(Bracket::minLevel),
                Codec.INT.fieldOf("max_level").forGetter(Bracket::maxLevel),
                VALUES_CODEC.fieldOf("values").forGetter(Bracket::values)
        ).apply(inst, Bracket::new));

        /**
         * Both ends are inclusive: a bracket with `min_level` 5 and `max_level` 10 covers levels 5
         * and 10. A bracket whose minimum exceeds its maximum covers no level.
         */
        public boolean covers(int level) {
            return level >= minLevel && level <= maxLevel;
        }
    }

    public record QualityRow(int minLevel, int maxLevel,
                             int poor, int normal, int fine, int masterwork, int mythic) {
        static final Codec<QualityRow> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.INT.fieldOf("min_level").forGetter(QualityRow::minLevel),
                Codec.INT.fieldOf("max_level").forGetter(QualityRow::maxLevel),
                Codec.INT.fieldOf("poor").forGetter(QualityRow::poor),
                Codec.INT.fieldOf("normal").forGetter(QualityRow::normal),
                Codec.INT.fieldOf("fine").forGetter(QualityRow::fine),
                Codec.INT.fieldOf("masterwork").forGetter(QualityRow::masterwork),
                Codec.INT.fieldOf("mythic").forGetter(QualityRow::mythic)
        ).apply(inst, QualityRow::new));

        /**
         * The array order is fixed as poor, normal, fine, masterwork, mythic. Index 0 is always
         * the poor weight.
         */
        public int[] toArray() {
            return new int[] {poor, normal, fine, masterwork, mythic};
        }

        /**
         * Returns the total of the five weights. For example, 50 + 30 + 15 + 4 + 1 = 100.
         */
        public int sum() {
            return poor + normal + fine + masterwork + mythic;
        }

        public boolean covers(int level) {
            return level >= minLevel && level <= maxLevel;
        }
    }

    /**
     * A missing `brackets` field decodes to an empty list, and a missing `quality` field decodes
     * to `Optional.empty()`. A list longer than 128 entries fails decoding here instead of being
     * truncated.
     */
    public static final Codec<JobDefinition> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Bracket.CODEC.sizeLimitedListOf(MAX_BRACKETS).optionalFieldOf("brackets", List.of())
                    .forGetter(JobDefinition::brackets),
            QualityRow.CODEC.sizeLimitedListOf(MAX_QUALITY_ROWS).optionalFieldOf("quality")
                    .forGetter(JobDefinition::quality)
    ).apply(inst, JobDefinition::new));

    public JobDefinition {
        // For records built in code, null entries are dropped and only the first 128 are kept,
        // without any error. `toList` makes the stored list unmodifiable.
        brackets = brackets == null ? List.of() : brackets.stream().filter(Objects::nonNull)
                .limit(MAX_BRACKETS).toList();
        // A null `Optional` is treated as absent. Present rows are filtered and limited the same
        // way as brackets.
        quality = quality == null ? Optional.empty()
                : quality.map(rows -> rows.stream().filter(Objects::nonNull)
                        .limit(MAX_QUALITY_ROWS).toList());
    }

    /** Applies matching brackets in file order; a later matching bracket supersedes an earlier one. */
    public Optional<Double> value(String key, int level) {
        // Take brackets [1..10 {speed: 1.0}, 5..20 {speed: 2.0}]. At level 7 both cover the level
        // and the result is 2.0. At level 3 only the first covers it, giving 1.0. A covering
        // bracket that lacks the key leaves an earlier match unchanged.
        Double found = null;
        for (Bracket bracket : brackets) {
            if (bracket.covers(level)) {
                Double value = bracket.values().get(key);
                if (value != null) found = value;
            }
        }
        return Optional.ofNullable(found);
    }

    /** The last quality row in file order that covers the level, if any. */
    public Optional<QualityRow> qualityRow(int level) {
        // Reducing to the second element keeps the last covering row. The result is empty when
        // quality is absent or no row covers the level.
        return quality.flatMap(rows -> rows.stream()
                .filter(row -> row.covers(level))
                .reduce((first, second) -> second));
    }
}
