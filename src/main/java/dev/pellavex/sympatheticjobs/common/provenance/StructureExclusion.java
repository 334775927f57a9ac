package dev.pellavex.sympatheticjobs.common.provenance;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Miner exclusion for blocks inside a real structure piece (the piece bounds, not the structure's
 * coarse box), gated by structureFilterEnabled.
 */
public final class StructureExclusion {
    private StructureExclusion() {
    }

    public static boolean isInsideStructure(ServerLevel level, BlockPos pos) {
        if (!JobsServerConfig.SPEC.isLoaded() || !JobsServerConfig.MINER_STRUCTURE_FILTER_ENABLED.get()) {
            return false;
        }
        if (!level.isLoaded(pos) || !level.structureManager().getStructureWithPieceAt(pos, structure -> true).isValid()) {
            return false;
        }
        if (JobsServerConfig.MINER_REPORT_FALSE_POSITIVES.get()) {
            SympatheticJobs.LOGGER.info("Miner: block at {} is inside a structure piece; no reward", pos);
        }
        return true;
    }
}
