package dev.pellavex.sympatheticjobs.common.jobs.miner;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.provenance.StructureExclusion;
import dev.pellavex.sympatheticjobs.common.provenance.TaintWriteInterceptor;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Miner reward eligibility. A block rewards when it is tagged drop- or XP-eligible, or when it is
 * a common ore and {@link JobsServerConfig#MINER_COMMON_ORE_COMPATIBILITY_ENABLED} is on.
 *
 * <p>Nothing rewards while the runtime is disabled, nor blocks blacklisted for the Miner,
 * non-natural blocks, or blocks inside a structure.
 */
public final class MinerEligibility {
    private MinerEligibility() {
    }

    public static boolean isDropEligible(ServerLevel level, BlockPos pos, BlockState state) {
        // Common ores qualify for drops even without the drop tag, but only through the config
        // gate in isCommonOre.
        return JobsRuntime.enabled() && isRewardable(level, pos, state)
                && (state.is(JobsBlockTags.MINER_DROP_ELIGIBLE) || isCommonOre(state));
    }

    public static boolean isXpEligible(ServerLevel level, BlockPos pos, BlockState state) {
        return JobsRuntime.enabled() && isRewardable(level, pos, state)
                && (state.is(JobsBlockTags.MINER_XP_ELIGIBLE) || isCommonOre(state));
    }

    /** Whether the block is a common ore granted the compatibility reward. */
    public static boolean isCommonOre(BlockState state) {
        // Checked first so the compatibility value is never read before the server config is
        // loaded; until then no block counts as a common ore.
        return JobsServerConfig.SPEC.isLoaded()
                && JobsServerConfig.MINER_COMMON_ORE_COMPATIBILITY_ENABLED.get()
                && (state.is(JobsBlockTags.COMMON_ORES) || state.is(JobsBlockTags.LEGACY_ORES));
    }

    private static boolean isRewardable(ServerLevel level, BlockPos pos, BlockState state) {
        // Any one of these exclusions blocks both drop and XP rewards, whatever tags the block
        // carries.
        if (state.is(JobsBlockTags.MINER_BLACKLIST)) return false;
        if (TaintWriteInterceptor.isNonNatural(level, pos)) return false;
        return !StructureExclusion.isInsideStructure(level, pos);
    }

    /** A real player that can hold the Miner job, or {@code null} for fakes/non-players. */
    public static ServerPlayer realPlayer(Entity breaker) {
        // FakePlayer extends ServerPlayer, so the instanceof test alone would let fake players
        // through.
        if (!(breaker instanceof ServerPlayer player) || player instanceof FakePlayer) return null;
        return player;
    }

    /** Creative breaks produce no drops, so there is no drop multiplication to resolve. */
    public static boolean producesNoDrops(Player player) {
        return player.isCreative();
    }
}
