package dev.pellavex.sympatheticjobs.common.provenance;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The single source of truth for "is this coordinate naturally generated?". It works at the block
 * level: a coordinate is marked non-natural only when a server block write puts a <em>tracked</em>
 * block there (resolved through the tags), so the taint covers only the tracked blocks and never
 * the whole world.
 *
 * <ul>
 *   <li>{@link #onServerBlockWrite} marks any write of a tracked block, and clears a stale mark when
 *       a coordinate is overwritten with an untracked block.</li>
 *   <li>Runtime world sources run inside {@link #runNaturalRuntimeWrites}; their writes clear any
 *       mark instead of setting one, so they count as natural.</li>
 * </ul>
 *
 * <p>A chunk ledger that is whole-chunk-tainted reports every coordinate as tainted.
 *
 * <p>Performance: the server path runs per block write, so the hot path {@link #onServerBlockWrite}
 * stays allocation-free when nothing is tracked (an empty tracked set short-circuits first). The
 * tracked set is read from a single atomic snapshot so it can be swapped without locking the write
 * path.
 */
public final class TaintWriteInterceptor {

    /**
     * Immutable snapshot of which blocks are tracked, plus a fingerprint of that set which is recorded
     * in the chunk ledgers that get marked.
     */
    public record TrackedSet(Set<Block> blocks, String fingerprint) {
        /**
         * The empty fingerprint goes with the empty block set. publishTracked falls back to this
         * snapshot on null, which turns the write hook off.
         */
        public static final TrackedSet EMPTY = new TrackedSet(Set.of(), "");
    }

    /**
     * Always replaced whole and read once per call, so a caller never sees a block set paired with
     * another set's fingerprint.
     */
    private static final AtomicReference<TrackedSet> TRACKED = new AtomicReference<>(TrackedSet.EMPTY);

    private TaintWriteInterceptor() {}

    public static void publishTracked(TrackedSet tracked) {
        TRACKED.set(tracked == null ? TrackedSet.EMPTY : tracked);
    }

    public static String currentFingerprint() {
        return TRACKED.get().fingerprint();
    }

    /**
     * Server block-write entry point. Marks a write of a tracked block as non-natural, clears a stale
     * mark when an untracked block is written, and clears any mark for writes inside
     * {@link #runNaturalRuntimeWrites}. Allocation free when nothing is tracked.
     *
     * <p>Reentrancy guard: writes triggered while marking must not recurse into the marking logic, so
     * a {@link ThreadLocal} guard skips them.
     */
    public static void onServerBlockWrite(ServerLevel level, BlockPos pos, BlockState newState) {
        // Read the snapshot once so the emptiness check, the membership test and the recorded
        // fingerprint all come from the same set, even if it is republished mid-call.
        TrackedSet tracked = TRACKED.get();
        if (tracked.blocks().isEmpty()) {
            return; // disabled — nothing is tracked, so nothing can be a provenance resource
        }
        // Reentrancy guard: a write triggered from inside our own write machinery must not recurse.
        if (Boolean.TRUE.equals(REENTRY.get())) return;
        // This is checked before the tracked-block test, so a tracked block written as a natural
        // runtime write loses its mark instead of gaining one.
        if (Boolean.TRUE.equals(NATURAL_RUNTIME_WRITE.get())) {
            // Runtime world source: clear any stale player mark so the new resource is treated as
            // natural, not player-placed.
            clearMark(level, pos);
            return;
        }
        if (!tracked.blocks().contains(newState.getBlock())) {
            // Not a provenance resource: clear a stale mark on the overwritten coordinate.
            // (Non-tracked blocks never become marked.)
            clearStaleMark(level, pos);
            return;
        }
        // A tracked block was written outside a natural runtime write: mark it.
        REENTRY.set(Boolean.TRUE);
        try {
            // While the guard is set, any block write this marking triggers on the same thread
            // returns early above.
            markNonNatural(level, pos, tracked.fingerprint());
        } finally {
            // The reset is in finally so an exception while marking cannot leave this thread
            // skipping every later write.
            REENTRY.set(Boolean.FALSE);
        }
    }

    /** Runs {@code action} with its block writes treated as natural runtime writes; nesting is supported. */
    public static void runNaturalRuntimeWrites(Runnable action) {
        // Keep the caller's state so a nested call does not end its caller's natural mode when it
        // returns.
        boolean previous = Boolean.TRUE.equals(NATURAL_RUNTIME_WRITE.get());
        NATURAL_RUNTIME_WRITE.set(Boolean.TRUE);
        try {
            action.run();
        } finally {
            // The outermost call removes the entry instead of storing false.
            if (previous) NATURAL_RUNTIME_WRITE.set(Boolean.TRUE);
            else NATURAL_RUNTIME_WRITE.remove();
        }
    }

    /**
     * Clears a mark on a coordinate now holding an untracked block. Empty and whole-chunk-tainted
     * ledgers are left alone.
     */
    private static void clearStaleMark(ServerLevel level, BlockPos pos) {
        // Unloaded positions are skipped, so the lookup below never has to bring a chunk in.
        if (!level.isLoaded(pos)) return;
        LevelChunk chunk = level.getChunkAt(pos);
        if (!chunk.hasData(JobsAttachments.CHUNK_TAINT.get())) return;
        ChunkTaintLedger ledger = chunk.getData(JobsAttachments.CHUNK_TAINT.get());
        // A whole-chunk-tainted ledger reports every coordinate as tainted whatever is unmarked,
        // so it is left untouched.
        if (ledger.isEmpty() || ledger.isWholeChunkTainted()) return;
        // Only a mark that was actually removed makes the chunk unsaved. The ledger's dirty flag
        // is then cleared because the chunk flag now carries the save.
        if (ledger.unmark(pos)) {
            chunk.setUnsaved(true);
            ledger.clearDirty();
        }
    }

    /** Per-thread re-entry guard for {@link #onServerBlockWrite} (see its javadoc). */
    private static final ThreadLocal<Boolean> REENTRY = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * Set only by runNaturalRuntimeWrites. It is per thread, so writes on other threads are not
     * affected.
     */
    private static final ThreadLocal<Boolean> NATURAL_RUNTIME_WRITE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Unconditionally marks {@code pos} as non-natural under the given taint fingerprint. */
    public static void markNonNatural(ServerLevel level, BlockPos pos, String fingerprint) {
        if (!level.isLoaded(pos)) return;
        LevelChunk chunk = level.getChunkAt(pos);
        // There is no hasData check here: getData attaches a fresh ledger when the chunk has none,
        // so the first mark in a chunk creates its ledger.
        ChunkTaintLedger ledger = chunk.getData(JobsAttachments.CHUNK_TAINT.get());
        // Each mark stamps the ledger with the fingerprint of the set in effect at the time.
        ledger.setTrackedFingerprint(fingerprint);
        ledger.mark(pos, JobsServerConfig.TAINT_DENSE_CAP_PER_SECTION.get());
        // Mark the chunk unsaved so the ledger is persisted; guarded on isDirty so an unchanged
        // ledger does not re-dirty the chunk.
        if (ledger.isDirty()) {
            chunk.setUnsaved(true);
            ledger.clearDirty();
        }
    }

    /**
     * {@code true} when {@code pos} is tainted or its chunk ledger is whole-chunk-tainted
     * ({@link ChunkTaintLedger#isTainted} covers both), and also when the position is not loaded.
     */
    public static boolean isNonNatural(ServerLevel level, BlockPos pos) {
        // An unloaded position cannot be checked, so it counts as non-natural.
        if (!level.isLoaded(pos)) return true; // unknown => FAIL CLOSED
        LevelChunk chunk = level.getChunkAt(pos);
        // hasData is tested first so that a read never attaches a ledger to the chunk.
        if (!chunk.hasData(JobsAttachments.CHUNK_TAINT.get())) return false; // absence == natural
        ChunkTaintLedger ledger = chunk.getData(JobsAttachments.CHUNK_TAINT.get());
        return ledger.isTainted(pos);
    }

    /** Clears any mark on {@code pos} if its chunk is loaded and has a ledger. */
    public static void clearMark(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) return;
        LevelChunk chunk = level.getChunkAt(pos);
        if (!chunk.hasData(JobsAttachments.CHUNK_TAINT.get())) return;
        ChunkTaintLedger ledger = chunk.getData(JobsAttachments.CHUNK_TAINT.get());
        if (ledger.unmark(pos)) {
            chunk.setUnsaved(true);
            ledger.clearDirty();
        }
    }

}
