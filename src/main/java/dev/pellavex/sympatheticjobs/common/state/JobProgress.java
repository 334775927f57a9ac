/*
 * Stores a job level and its accumulated progress and keeps both in persisted ranges. The codec
 * refuses saved values outside those ranges, while the constructor clamps whatever is passed in
 * code, and a missing field decodes to the INITIAL values.
 */
package dev.pellavex.sympatheticjobs.common.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.Mth;

public record JobProgress(int level, double progress) {
    public static final int MAX_PERSISTED_LEVEL = 1_000;
    public static final double MAX_PERSISTED_PROGRESS = 1E12;

    /**
     * NaN, infinities and negatives fail decoding here rather than being clamped.
     */
    private static final Codec<Double> PROGRESS_CODEC = Codec.DOUBLE.validate(value ->
            Double.isFinite(value) && value >= 0.0
                    && value <= MAX_PERSISTED_PROGRESS
                    ? DataResult.success(value)
                    : DataResult.error(() -> "job progress must be finite and between 0 and "
                    + MAX_PERSISTED_PROGRESS));

    public static final JobProgress INITIAL = new JobProgress(1, 0.0D);

    public static final Codec<JobProgress> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.intRange(1, MAX_PERSISTED_LEVEL).optionalFieldOf("level", 1)
                    .forGetter(JobProgress::level),
            PROGRESS_CODEC.optionalFieldOf("progress", 0.0D)
                    .forGetter(JobProgress::progress)
    ).apply(inst, JobProgress::new));

    public JobProgress {
        // For example, level 0 becomes 1, progress -3 or NaN becomes 0, and 5E12 is capped at
        // 1E12.
        level = Mth.clamp(level, 1, MAX_PERSISTED_LEVEL);
        progress = Double.isFinite(progress) && progress >= 0.0D
                ? Math.min(MAX_PERSISTED_PROGRESS, progress)
                : 0.0D;
    }
}
