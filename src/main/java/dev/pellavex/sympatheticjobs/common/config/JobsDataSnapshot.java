/*
 * Holds a read-only map of per-job definitions, built once from the loader's parsed map. Lookups
 * return empty for any job without a definition and otherwise delegate to that `JobDefinition`.
 */
package dev.pellavex.sympatheticjobs.common.config;

import dev.pellavex.sympatheticjobs.api.JobId;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/** Immutable per-job datapack definitions. */
public final class JobsDataSnapshot {
    public static final JobsDataSnapshot EMPTY = new JobsDataSnapshot(Map.of());

    private final Map<JobId, JobDefinition> definitions;

    public JobsDataSnapshot(Map<JobId, JobDefinition> definitions) {
        EnumMap<JobId, JobDefinition> copy = new EnumMap<>(JobId.class);
        copy.putAll(definitions);
        // Copying into an `EnumMap` and then `Map.copyOf` keeps later changes to the caller's map
        // out of the snapshot. A null value makes `Map.copyOf` throw.
        this.definitions = Map.copyOf(copy);
    }

    public Optional<Double> value(JobId job, String key, int level) {
        JobDefinition definition = definitions.get(job);
        return definition == null ? Optional.empty() : definition.value(key, level);
    }

    public Optional<Integer> intValue(JobId job, String key, int level) {
        // `Math.round` rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
        return value(job, key, level).map(value -> (int) Math.round(value));
    }

    /**
     * Returns the last covering quality row for the job. It is empty when the job has no
     * definition, no quality rows, or no row covering the level.
     */
    public Optional<JobDefinition.QualityRow> qualityRow(JobId job, int level) {
        JobDefinition definition = definitions.get(job);
        return definition == null ? Optional.empty() : definition.qualityRow(level);
    }

    public boolean isEmpty() {
        return definitions.isEmpty();
    }

    public int size() {
        return definitions.size();
    }
}
