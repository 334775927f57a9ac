package dev.pellavex.sympatheticjobs.common.grant;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.source.AttributeGrantService;
import dev.fatsanfatih.sympatheticattributes.api.source.DeathBehavior;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Hit-scoped grants used by the Fighter/Hunter perks. They are meant to be
 * granted and removed around a single hit, carry
 * {@link DeathBehavior#REMOVE_ON_DEATH}, and are cleared by callers via
 * {@link #clear(ServerPlayer, JobId)}.
 */
public final class HitScopedGrants {

    /** Armor shred amount granted for the hit. */
    private static final double SHRED = 0.15;
    /** Execution limit amount granted for the hit. */
    private static final double EXECUTION = 0.10;
    /** Level at which the hit-scoped grants unlock. */
    private static final int UNLOCK_LEVEL = 25;

    private static final String SHRED_PATH = "armor_shred";
    private static final String EXECUTION_PATH = "execution_limit";

    private HitScopedGrants() {
    }

    private static ResourceLocation attr(String path) {
        return ResourceLocation.fromNamespaceAndPath("sympathetic_attributes", path);
    }

    /**
     * Grants the armor-shred and execution-limit attributes to the player under
     * this job's hit-scoped sources. The caller owns removal via
     * {@link #clear(ServerPlayer, JobId)}.
     *
     * @return {@code true} if anything was granted (L25+ and engine ready).
     */
    public static boolean apply(ServerPlayer player, JobId job, int level) {
        if (!JobsRuntime.enabled()) {
            return false;
        }
        if (level < UNLOCK_LEVEL || !SympatheticAttributesApi.isReady()) {
            return false;
        }
        AttributeGrantService grants = SympatheticAttributesApi.grants();
        grants.grantPermanent(
                player,
                job.hitScopedSource(SHRED_PATH),
                attr(SHRED_PATH),
                SHRED,
                ModifierOpType.ADD_VALUE,
                DeathBehavior.REMOVE_ON_DEATH);
        grants.grantPermanent(
                player,
                job.hitScopedSource(EXECUTION_PATH),
                attr(EXECUTION_PATH),
                EXECUTION,
                ModifierOpType.ADD_VALUE,
                DeathBehavior.REMOVE_ON_DEATH);
        return true;
    }

    /** Removes everything {@link #apply} granted for this job from the player. */
    public static void clear(ServerPlayer player, JobId job) {
        if (!SympatheticAttributesApi.isReady()) {
            return;
        }
        AttributeGrantService grants = SympatheticAttributesApi.grants();
        for (String path : List.of(SHRED_PATH, EXECUTION_PATH)) {
            grants.removeSource(player, job.hitScopedSource(path));
        }
    }

    /** Fail-safe: removes the Fighter and Hunter hit-scoped grants from the player. */
    public static void clearAll(ServerPlayer player) {
        clear(player, JobId.FIGHTER);
        clear(player, JobId.HUNTER);
    }
}
