package dev.pellavex.sympatheticjobs.common.jobs.miner;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Miner XP by tier tag; the highest matching tier wins.
 *
 * <p>Common ores without a tier tag get {@link JobsServerConfig#MINER_COMMON_ORE_XP} when
 * {@link JobsServerConfig#MINER_COMMON_ORE_COMPATIBILITY_ENABLED} is on.
 */
public final class MinerXpTiers {
    /**
     * Tier values are fixed here. Only the common-ore fallback comes from config.
     */
    public static final double TIER_COMMON = 1;
    public static final double TIER_LOW = 3;
    public static final double TIER_MID = 6;
    public static final double TIER_HIGH = 15;
    public static final double TIER_EXTREME = 25;

    private MinerXpTiers() {}

    /** XP for one XP-eligible break; 0 for an eligible block with no tier. */
    public static double xpFor(BlockState state) {
        // Checked from the highest tier down, so a block in several tier tags gets the highest
        // value.
        if (state.is(JobsBlockTags.TIER_EXTREME)) return TIER_EXTREME;
        if (state.is(JobsBlockTags.TIER_HIGH)) return TIER_HIGH;
        if (state.is(JobsBlockTags.TIER_MID)) return TIER_MID;
        if (state.is(JobsBlockTags.TIER_LOW)) return TIER_LOW;
        if (state.is(JobsBlockTags.TIER_COMMON)) return TIER_COMMON;
        // Reached only when no tier tag matches. A configured value of 0 leaves the block at 0 XP.
        if (MinerEligibility.isCommonOre(state)) return JobsServerConfig.MINER_COMMON_ORE_XP.get();
        return 0;
    }

    /** True when the block counts as mining but has no XP anywhere — surfaced, not silent. */
    public static boolean isUnclassified(BlockState state) {
        // Requires the XP-eligible tag, so a common ore eligible only through compatibility is
        // never reported.
        return state.is(JobsBlockTags.MINER_XP_ELIGIBLE) && xpFor(state) <= 0;
    }
}
