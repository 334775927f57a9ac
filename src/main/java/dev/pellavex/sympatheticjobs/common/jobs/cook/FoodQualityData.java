/*
 * Describes a cooked food item's state: a quality tier, an optional effect pool id, up to 16
 * effect row ids, an effect duration in ticks, and a provenance tag recording whether the Cook
 * made the food, marked it plain, or never touched it. The compact constructor fixes up every
 * instance, so the convenience constructor, `PLAIN_MARKER` and `canonical()` all end up with
 * cleaned fields. `CODEC` handles saved data and `STREAM_CODEC` handles network transfer. Both
 * decoders enforce the same 16-row and 0–72000-tick limits.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * Cook-owned food assessment. No rolled effect is stored, only the
 * {@code effectPool} id and the effect rows.
 */
public record FoodQualityData(
        FoodQuality quality,
        Optional<String> effectPool,
        List<String> effectRows,
        int effectDurationTicks,
        Provenance provenance
) {
    /**
     * Caps how many effect rows are kept. The codec list, the stream decoder and the constructor's
     * stream limit all use this value.
     */
    public static final int MAX_EFFECT_ROWS = 16;
    private static final int MAX_ID_LENGTH = 128;

    /**
     * Decoding rejects a blank id or one longer than 128 characters outright. The constructor
     * instead shortens overlong ids.
     */
    private static final Codec<String> ID_CODEC = Codec.STRING.validate(value ->
            !value.isBlank() && value.length() <= MAX_ID_LENGTH
                    ? DataResult.success(value)
                    : DataResult.error(() -> "Cook effect id must contain 1..128 characters"));
    /**
     * When fields are missing, the codec uses no pool, no rows, 1200 ticks and UNTOUCHED
     * provenance. A duration outside 0..72000 fails to decode instead of being clamped.
     */
    public static final Codec<FoodQualityData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            FoodQuality.CODEC.fieldOf("quality").forGetter(FoodQualityData::quality),
            ID_CODEC.optionalFieldOf("effect_pool").forGetter(FoodQualityData::effectPool),
            ID_CODEC.sizeLimitedListOf(MAX_EFFECT_ROWS).optionalFieldOf("effect_rows", List.of()).forGetter(FoodQualityData::effectRows),
            Codec.intRange(0, 72000).optionalFieldOf("effect_duration", 1200).forGetter(FoodQualityData::effectDurationTicks),
            Provenance.CODEC.optionalFieldOf("provenance", Provenance.UNTOUCHED).forGetter(FoodQualityData::provenance)
    ).apply(inst, FoodQualityData::new));
    /**
     * The writer and reader must handle fields in the same order. Quality and provenance go over
     * the wire as enum ordinals.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FoodQualityData> STREAM_CODEC =
            StreamCodec.of((buf, data) -> {
                buf.writeEnum(data.quality);
                buf.writeOptional(data.effectPool, (out, value) -> out.writeUtf(value, MAX_ID_LENGTH));
                buf.writeVarInt(data.effectRows.size());
                for (String row : data.effectRows) buf.writeUtf(row, MAX_ID_LENGTH);
                buf.writeVarInt(data.effectDurationTicks);
                buf.writeEnum(data.provenance);
            }, buf -> {
                FoodQuality q = buf.readEnum(FoodQuality.class);
                Optional<String> pool = buf.readOptional(in -> in.readUtf(MAX_ID_LENGTH));
                int rows = buf.readVarInt();
                // The count is checked before the list is sized, so a malformed count of, say,
                // 1,000,000 never allocates.
                if (rows < 0 || rows > MAX_EFFECT_ROWS) {
                    throw new DecoderException("Invalid Cook effect row count: " + rows);
                }
                List<String> effectRows = new ArrayList<>(rows);
                for (int i = 0; i < rows; i++) effectRows.add(buf.readUtf(MAX_ID_LENGTH));
                int duration = buf.readVarInt();
                if (duration < 0 || duration > 72000) {
                    throw new DecoderException("Invalid Cook effect duration: " + duration);
                }
                Provenance p = buf.readEnum(Provenance.class);
                return new FoodQualityData(q, pool, effectRows, duration, p);
            });

    /** Marker for food known to be plain. */
    public static final FoodQualityData PLAIN_MARKER =
            new FoodQualityData(FoodQuality.NORMAL, Optional.empty(), List.of(), 0, Provenance.PLAIN);

    /**
     * Uses the same 1200-tick default as the codec and starts with no rows.
     */
    public FoodQualityData(FoodQuality quality, Optional<String> effectPool, Provenance provenance) {
        this(quality, effectPool, List.of(), 1_200, provenance);
    }

    /**
     * Normalises every field so that null inputs never reach the record.
     */
    public FoodQualityData {
        quality = quality == null ? FoodQuality.NORMAL : quality;
        // A blank pool id becomes empty. A 200-character id is cut to its first 128 characters.
        effectPool = effectPool == null ? Optional.empty() : effectPool
                .filter(id -> !id.isBlank())
                .map(id -> id.length() <= MAX_ID_LENGTH ? id : id.substring(0, MAX_ID_LENGTH));
        // Nulls and blanks are removed before `limit`, so up to 16 non-blank rows survive. The
        // result is an unmodifiable list.
        effectRows = effectRows == null ? List.of() : effectRows.stream()
                .filter(Objects::nonNull)
                .filter(id -> !id.isBlank())
                .map(id -> id.length() <= MAX_ID_LENGTH ? id : id.substring(0, MAX_ID_LENGTH))
                .limit(MAX_EFFECT_ROWS)
                .toList();
        // Clamps the duration, so 100000 becomes 72000 and -5 becomes 0.
        effectDurationTicks = Math.max(0, Math.min(72_000, effectDurationTicks));
        provenance = provenance == null ? Provenance.UNTOUCHED : provenance;
    }

    public boolean isNeutral() {
        return provenance == Provenance.PLAIN;
    }

    public boolean isCookMade() {
        return provenance == Provenance.COOK;
    }

    /**
     * PLAIN food is always stack-neutral. COOK food is neutral only at NORMAL quality with no
     * pool, so COOK/NORMAL with pool "x" is not. UNTOUCHED food never is.
     */
    public boolean isStackNeutral() {
        return provenance == Provenance.PLAIN
                || provenance == Provenance.COOK && quality == FoodQuality.NORMAL && effectPool.isEmpty();
    }

    /** Drops effect rows and duration when there is no effect pool. */
    public FoodQualityData canonical() {
        // Without a pool, the rows and duration have nothing to apply to, so they are reset to
        // empty and 0. This lets equal-meaning values compare equal.
        if (effectPool.isEmpty()) {
            return new FoodQualityData(quality, Optional.empty(), List.of(), 0, provenance);
        }
        return this;
    }

    /**
     * Codecs save the lowercase ids, but the stream codec sends ordinals, so reordering these
     * constants changes the network format.
     */
    public enum Provenance implements StringRepresentable {
        COOK("cook"),
        PLAIN("plain"),
        UNTOUCHED("untouched");

        public static final Codec<Provenance> CODEC = StringRepresentable.fromEnum(Provenance::values);
        private final String id;

        Provenance(String id) {
            this.id = id;
        }

        @Override
        public String getSerializedName() {
            return id;
        }
    }
}
