/*
 * Keeps static per-server runtime state: a cached enabled flag, the bound server, its pause clock,
 * and a stopping flag. initialize binds a server, loads the clock from overworld data storage
 * once, and samples it. prepareEntity shifts an entity's Jobs times by the clock growth since its
 * last baseline. It then moves Jobs-owned grants out of the attribute service while disabled, or
 * back in while enabled. Finally it stores the new baseline and reconciles owned effects.
 */
package dev.pellavex.sympatheticjobs.common.runtime;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.source.AttributeGrantService;
import dev.fatsanfatih.sympatheticattributes.api.source.DirectAttributeGrant;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.event.config.ModConfigEvent;

/**
 * Tracks whether Jobs is enabled and the persisted pause clock, and shifts or suspends Jobs-owned
 * grants and effects on entities accordingly.
 */
public final class JobsRuntime {
    /**
     * Null until first read, then holds the cached config value.
     */
    private static Boolean enabled;
    private static MinecraftServer activeServer;
    private static JobsPauseClock clock;
    private static boolean stopping;
    private static final ThreadLocal<Boolean> PREPARING =
            ThreadLocal.withInitial(() -> false);

    private JobsRuntime() {}

    public static boolean enabled() {
        // Jobs counts as disabled until the server config is loaded.
        if (!JobsServerConfig.SPEC.isLoaded()) return false;
        if (enabled == null) enabled = JobsServerConfig.ENABLED.get();
        return Boolean.TRUE.equals(enabled);
    }

    public static void onConfigLoading(ModConfigEvent.Loading event) {
        // Only cache the config value while no server is active; a running server keeps its cached value.
        if (event.getConfig().getSpec() == JobsServerConfig.SPEC && activeServer == null)
            enabled = JobsServerConfig.ENABLED.get();
    }

    public static boolean stopping() { return stopping; }
    public static void setStopping() { stopping = true; }

    /**
     * A different server instance discards the old clock and stopping flag. Later calls on the
     * same server only sample, because the clock is loaded once.
     */
    public static void initialize(MinecraftServer server) {
        if (activeServer != server) {
            activeServer = server;
            clock = null;
            stopping = false;
        }
        enabled();
        // The overworld may not exist yet. The clock then stays null and the next call retries.
        if (clock == null && server.overworld() != null) {
            clock = server.overworld().getDataStorage().computeIfAbsent(
                    JobsPauseClock.FACTORY, "sympatheticjobs_pause_clock");
        }
        sample(server);
    }

    /**
     * Returns 0 while no clock or overworld is available.
     */
    public static long sample(MinecraftServer server) {
        return clock == null || server.overworld() == null
                ? 0L : clock.sample(server.overworld().getGameTime(), enabled());
    }

    /** Whether a grant source id belongs to Jobs (its job/ or hit/ paths). */
    public static boolean ownsAbilitySource(ResourceLocation source) {
        return source.getNamespace().equals("sympatheticjobs")
                && (source.getPath().startsWith("job/") || source.getPath().startsWith("hit/"));
    }

    public static void prepareEntity(LivingEntity entity) {
        // Nested calls on the same thread are ignored.
        if (PREPARING.get()) return;
        PREPARING.set(true);
        try {
            prepareEntityInternal(entity);
        } finally {
            PREPARING.remove();
        }
    }

    private static void prepareEntityInternal(LivingEntity entity) {
        if (entity.level().isClientSide() || entity.getServer() == null) return;
        initialize(entity.getServer());
        if (clock == null) return;
        long total = sample(entity.getServer());

        boolean existingPlayer = entity instanceof ServerPlayer
                && entity.hasData(JobsAttachments.PLAYER_STATE.get());
        boolean existingGrants = SympatheticAttributesApi.isReady()
                && SympatheticAttributesApi.grants().getGrants(entity).stream()
                .anyMatch(g -> ownsAbilitySource(g.sourceId()));
        JobsPauseState state = entity.getData(JobsAttachments.PAUSE_STATE.get());
        // Entities without a baseline start at the current clock, unless they already carry Jobs
        // state, which starts at zero.
        long applied = state.appliedTicks();
        // Example with a clock total of 500: a new mob with no Jobs state gets baseline 500 and
        // delta 0, while a player with Jobs state but no baseline gets baseline 0 and delta 500.
        if (applied < 0L) applied = existingPlayer || existingGrants ? 0L : total;
        long delta = Math.max(0L, total - applied);

        if (delta > 0L && existingPlayer) {
            JobsPlayerState jobs = entity.getData(JobsAttachments.PLAYER_STATE.get());
            jobs.rebasePausedTime(delta);
        }
        // Grants already stored in the state are shifted by the same delta.
        if (delta > 0L) state.grants().replaceAll(grant -> JobsPauseState.delayed(grant, delta));

        if (SympatheticAttributesApi.isReady()) {
            AttributeGrantService api = SympatheticAttributesApi.grants();
            long now = entity.level().getGameTime();
            if (!enabled()) {
                // While disabled, each Jobs-owned live grant is removed from the service. Only
                // timed grants still unexpired after shifting are kept in the state. Untimed ones
                // are not stored.
                for (DirectAttributeGrant grant : new ArrayList<>(api.getGrants(entity))) {
                    if (!ownsAbilitySource(grant.sourceId())) continue;
                    DirectAttributeGrant shifted = JobsPauseState.delayed(grant, delta);
                    if (shifted.isTimed() && !shifted.isExpired(now)) state.putGrant(shifted);
                    api.removeSource(entity, grant.sourceId());
                }
            } else {
                // While enabled, live owned grants are re-issued with shifted times only when
                // there is a delta to apply.
                for (DirectAttributeGrant grant : new ArrayList<>(api.getGrants(entity))) {
                    if (!ownsAbilitySource(grant.sourceId())) continue;
                    DirectAttributeGrant shifted = JobsPauseState.delayed(grant, delta);
                    if (delta > 0L) api.grant(entity, shifted);
                }
                // Stored grants are handed back unless already expired, then the stored list is
                // emptied.
                if (enabled() && !state.grants().isEmpty()) {
                    for (DirectAttributeGrant grant : new ArrayList<>(state.grants())) {
                        if (!grant.isExpired(now)) api.grant(entity, grant);
                    }
                    state.grants().clear();
                }
            }
        }
        // The baseline is saved before reconciling, so a repeated call sees delta 0 and shifts
        // nothing twice.
        state.setAppliedTicks(total);
        JobsOwnedEffects.reconcile(entity, state);
    }

    /** Clears all cached runtime state. */
    public static void reset() {
        enabled = null;
        activeServer = null;
        clock = null;
        stopping = false;
    }
}
