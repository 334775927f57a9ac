/*
 * Keeps a per-chunk record of who planted each crop or sapling, together with the growth
 * multiplier frozen at planting time. markPlantedBy computes the multiplier from the planter's job
 * level and passes it to write, which swaps in a new ChunkPlantOwners only when the value changed
 * and marks the chunk unsaved. Readers go through recordOf, and growthMultiplier resolves records
 * stored without a number on first read. The event handlers copy a record up onto an unclaimed
 * crop above an owned plant, and drop the record when the block's drops are produced.
 */
package dev.pellavex.sympatheticjobs.common.jobs.farmer;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Tracks who planted crops and saplings, with a snapshotted growth multiplier per plant, in a chunk
 * attachment. Crops spreading upward inherit the record of the plant below.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class BlockOwnership {
    private BlockOwnership() {
    }

    /**
     * Unloaded chunks get no record; the multiplier is chosen from the block state already at pos,
     * so this is meant to run after the plant is placed.
     */
    public static void markPlantedBy(ServerLevel level, BlockPos pos, ServerPlayer player) {
        if (!level.isLoaded(pos)) {
            return;
        }
        double multiplier = multiplierFor(level, pos, player);
        write(level, pos, new ChunkPlantOwners.PlantRecord(player.getUUID(), multiplier));
    }

    /** Saplings use the Lumberjack level, all other plants the Farmer level; without the job growth is 0.1. */
    private static double multiplierFor(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // With the jobs runtime off every plant grows at the normal rate of 1.0.
        if (!JobsRuntime.enabled()) {
            return 1.0;
        }
        JobsPlayerState state = JobsStateManager.get(player);
        // A sapling planter without a usable Lumberjack job gets 0.1, while a crop planter without
        // a usable Farmer job gets the non-farmer constant.
        return level.getBlockState(pos).is(JobsBlockTags.LUMBERJACK_SAPLING)
            ? (state.hasUsableJob(JobId.LUMBERJACK)
            ? JobValues.lumberjackSaplingGrowthMultiplier(state.progress(JobId.LUMBERJACK).level())
            : 0.1)
            : (state.hasUsableJob(JobId.FARMER)
            ? JobValues.farmerGrowthMultiplier(state.progress(JobId.FARMER).level())
            : JobLevelTables.NON_FARMER_GROWTH_MULTIPLIER);
    }

    /**
     * Returns null for an unloaded position or a chunk without the attachment, and checks hasData
     * first so a lookup never creates the attachment.
     */
    public static ChunkPlantOwners.PlantRecord recordOf(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return null;
        }
        LevelChunk chunk = level.getChunkAt(pos);
        if (!chunk.hasData(JobsAttachments.PLANT_OWNERS.get())) {
            return null;
        }
        return chunk.getData(JobsAttachments.PLANT_OWNERS.get()).recordOf(pos);
    }

    public static UUID ownerOf(ServerLevel level, BlockPos pos) {
        ChunkPlantOwners.PlantRecord record = recordOf(level, pos);
        return record == null ? null : record.owner();
    }

    /**
     * Runtime off or no record both give 1.0; a finite stored value is clamped at 0.0 from below.
     */
    public static double growthMultiplier(ServerLevel level, BlockPos pos) {
        if (!JobsRuntime.enabled()) {
            return 1.0;
        }
        ChunkPlantOwners.PlantRecord record = recordOf(level, pos);
        if (record == null) {
            return 1.0;
        }
        if (Double.isFinite(record.multiplier())) {
            return Math.max(0.0, record.multiplier());
        }
        // A NaN multiplier is resolved here from the owner's current job level if they are online,
        // else 0.1, and written back so later reads take the finite branch above.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(record.owner());
        double migrated = owner == null ? 0.1 : multiplierFor(level, pos, owner);
        write(level, pos, new ChunkPlantOwners.PlantRecord(record.owner(), migrated));
        return migrated;
    }

    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        // Crops that already carry a record are skipped, so an existing claim is never overwritten
        // by the one below.
        if (!CropSupport.isCrop(level.getBlockState(pos)) || recordOf(level, pos) != null) {
            return;
        }
        // pos.below() lies in the same chunk as pos, so a non-null parent, which needs a loaded
        // chunk, also means the write targets a loaded chunk.
        ChunkPlantOwners.PlantRecord parent = recordOf(level, pos.below());
        if (parent != null) {
            // An unowned crop above an owned plant inherits its record.
            write(level, pos, JobsRuntime.enabled()
                ? parent
                : new ChunkPlantOwners.PlantRecord(parent.owner(), 1.0));
        }
    }

    private static void write(ServerLevel level, BlockPos pos, ChunkPlantOwners.PlantRecord record) {
        LevelChunk chunk = level.getChunkAt(pos);
        ChunkPlantOwners current = chunk.getData(JobsAttachments.PLANT_OWNERS.get());
        ChunkPlantOwners next = current.with(pos, record);
        // with returns the same instance when nothing changed or the chunk is full, so this
        // identity test skips both the set and the unsaved flag.
        if (next != current) {
            chunk.setData(JobsAttachments.PLANT_OWNERS.get(), next);
            chunk.setUnsaved(true);
        }
    }

    /**
     * Unloaded chunks and chunks without the attachment are left alone, and the chunk is flagged
     * unsaved only when a record was actually removed.
     */
    public static void forget(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return;
        }
        LevelChunk chunk = level.getChunkAt(pos);
        if (!chunk.hasData(JobsAttachments.PLANT_OWNERS.get())) {
            return;
        }
        ChunkPlantOwners current = chunk.getData(JobsAttachments.PLANT_OWNERS.get());
        ChunkPlantOwners next = current.without(pos);
        if (next != current) {
            chunk.setData(JobsAttachments.PLANT_OWNERS.get(), next);
            chunk.setUnsaved(true);
        }
    }

    /** Clears a crop's or sapling's ownership record when it drops. */
    @SubscribeEvent
    public static void onDrops(BlockDropsEvent event) {
        if (event.getLevel() instanceof ServerLevel level
            && (CropSupport.isCrop(event.getState()) || event.getState().is(JobsBlockTags.LUMBERJACK_SAPLING))) {
            forget(level, event.getPos());
        }
    }
}
