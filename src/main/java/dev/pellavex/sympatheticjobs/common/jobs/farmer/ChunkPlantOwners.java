/*
 * Immutable per-chunk map from packed block position to plant record, capped at MAX_PER_CHUNK
 * entries and serialized as a flat list of position, owner and optional multiplier. with and
 * without return a new instance on change and this same instance otherwise, so callers can detect
 * a no-op by identity.
 */
package dev.pellavex.sympatheticjobs.common.jobs.farmer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

/** Sparse, bounded crop/sapling claims with immutable growth multiplier snapshots. */
public record ChunkPlantOwners(Map<Long, ChunkPlantOwners.PlantRecord> owners) {
    /** Maximum number of tracked plants per chunk. */
    public static final int MAX_PER_CHUNK = 4096;

    /**
     * A plant's provenance: its claimant and frozen growth multiplier. NaN marks a record stored
     * without a multiplier, resolved lazily; infinite values become 1.0.
     */
    public record PlantRecord(UUID owner, double multiplier) {
        public PlantRecord {
            if (owner == null) {
                throw new IllegalArgumentException("Plant owner may not be null");
            }
            if (!Double.isFinite(multiplier) && !Double.isNaN(multiplier)) {
                multiplier = 1.0;
            }
        }
    }

    public static final ChunkPlantOwners EMPTY = new ChunkPlantOwners(Map.of());

    private record Entry(long packedPos, UUID owner, double multiplier) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.LONG.fieldOf("pos").forGetter(Entry::packedPos),
            UUIDUtil.CODEC.fieldOf("owner").forGetter(Entry::owner),
            // Absent means the multiplier is resolved lazily.
            Codec.DOUBLE.optionalFieldOf("multiplier", Double.NaN).forGetter(Entry::multiplier)
        ).apply(inst, Entry::new));
    }

    /**
     * The list codec is size-limited to MAX_PER_CHUNK entries; xmap converts between that list and
     * the map through fromEntries and toEntries.
     */
    public static final Codec<ChunkPlantOwners> CODEC = Entry.CODEC
        .sizeLimitedListOf(MAX_PER_CHUNK)
        .xmap(ChunkPlantOwners::fromEntries, ChunkPlantOwners::toEntries);

    /**
     * Drops null keys and values and keeps at most MAX_PER_CHUNK of the rest in the source map's
     * iteration order; Map.copyOf then makes the stored map immutable, and null or empty input
     * becomes the shared empty map.
     */
    public ChunkPlantOwners {
        if (owners == null || owners.isEmpty()) {
            owners = Map.of();
        } else {
            Map<Long, PlantRecord> bounded = new LinkedHashMap<>();
            owners.forEach((pos, record) -> {
                if (pos != null && record != null && bounded.size() < MAX_PER_CHUNK) {
                    bounded.put(pos, record);
                }
            });
            owners = Map.copyOf(bounded);
        }
    }

    /**
     * A position listed twice keeps its last record and counts only once toward the cap.
     */
    private static ChunkPlantOwners fromEntries(List<Entry> entries) {
        Map<Long, PlantRecord> map = new LinkedHashMap<>();
        for (Entry entry : entries) {
            if (map.size() >= MAX_PER_CHUNK) {
                break; // entries past the cap are dropped
            }
            map.put(entry.packedPos(), new PlantRecord(entry.owner(), entry.multiplier()));
        }
        return new ChunkPlantOwners(map);
    }

    private List<Entry> toEntries() {
        List<Entry> out = new ArrayList<>(owners.size());
        owners.forEach((pos, record) -> out.add(new Entry(pos, record.owner(), record.multiplier())));
        return out;
    }

    /**
     * Keyed by BlockPos.asLong; null when the position has no record.
     */
    public PlantRecord recordOf(BlockPos pos) {
        return owners.get(pos.asLong());
    }

    /** Convenience view of the owner of the record at {@code pos}, or null. */
    public UUID ownerOf(BlockPos pos) {
        PlantRecord record = recordOf(pos);
        return record == null ? null : record.owner();
    }

    /**
     * Records compare double components with Double.compare semantics, so rewriting an identical
     * record, NaN included, returns this. When full, a new position is refused while one already
     * present can still be replaced; record must be non-null.
     */
    public ChunkPlantOwners with(BlockPos pos, PlantRecord record) {
        long key = pos.asLong();
        if (record.equals(owners.get(key))) {
            return this;
        }
        if (!owners.containsKey(key) && owners.size() >= MAX_PER_CHUNK) {
            return this; // chunk is full: the new claim is silently rejected
        }
        Map<Long, PlantRecord> next = new LinkedHashMap<>(owners);
        next.put(key, record);
        return new ChunkPlantOwners(next);
    }

    /**
     * Returns this when pos has no record, otherwise a copy without it.
     */
    public ChunkPlantOwners without(BlockPos pos) {
        long key = pos.asLong();
        if (!owners.containsKey(key)) {
            return this;
        }
        Map<Long, PlantRecord> next = new LinkedHashMap<>(owners);
        next.remove(key);
        return new ChunkPlantOwners(next);
    }

    public boolean isEmpty() {
        return owners.isEmpty();
    }

    public int size() {
        return owners.size();
    }
}
