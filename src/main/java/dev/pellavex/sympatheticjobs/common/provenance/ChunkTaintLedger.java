package dev.pellavex.sympatheticjobs.common.provenance;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * One chunk's non-natural block positions (the CHUNK_TAINT attachment). Once one 16x16x16 section
 * holds more marks than the cap, the whole chunk is flagged instead and the single marks are
 * dropped, so the saved ledger stays bounded.
 */
public final class ChunkTaintLedger {
    public static final Codec<ChunkTaintLedger> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.LONG.listOf().optionalFieldOf("marks", List.of()).forGetter(ledger -> new ArrayList<>(ledger.marks)),
            Codec.BOOL.optionalFieldOf("whole_chunk", false).forGetter(ChunkTaintLedger::isWholeChunkTainted),
            Codec.STRING.optionalFieldOf("fingerprint", "").forGetter(ledger -> ledger.fingerprint)
    ).apply(inst, ChunkTaintLedger::new));

    private final Set<Long> marks = new LinkedHashSet<>();
    /** Marks per section, keyed by the section's y index. */
    private final Map<Integer, Integer> perSection = new HashMap<>();
    private boolean wholeChunk;
    private String fingerprint = "";
    private boolean dirty;

    public ChunkTaintLedger() {
    }

    private ChunkTaintLedger(List<Long> marks, boolean wholeChunk, String fingerprint) {
        this.wholeChunk = wholeChunk;
        this.fingerprint = fingerprint;
        if (!wholeChunk) {
            for (long packed : marks) {
                if (this.marks.add(packed)) perSection.merge(BlockPos.getY(packed) >> 4, 1, Integer::sum);
            }
        }
    }

    /** Marks {@code pos}; past {@code capPerSection} marks in its section the whole chunk is flagged. */
    public void mark(BlockPos pos, int capPerSection) {
        if (wholeChunk || !marks.add(pos.asLong())) return;
        dirty = true;
        if (perSection.merge(pos.getY() >> 4, 1, Integer::sum) > capPerSection) {
            wholeChunk = true;
            marks.clear();
            perSection.clear();
        }
    }

    /** True only when a mark was removed. */
    public boolean unmark(BlockPos pos) {
        if (!marks.remove(pos.asLong())) return false;
        perSection.merge(pos.getY() >> 4, -1, Integer::sum);
        dirty = true;
        return true;
    }

    public boolean isTainted(BlockPos pos) {
        return wholeChunk || marks.contains(pos.asLong());
    }

    public boolean isEmpty() {
        return !wholeChunk && marks.isEmpty();
    }

    public boolean isWholeChunkTainted() {
        return wholeChunk;
    }

    public void setTrackedFingerprint(String fingerprint) {
        String value = fingerprint == null ? "" : fingerprint;
        if (!value.equals(this.fingerprint)) {
            this.fingerprint = value;
            dirty = true;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }
}
