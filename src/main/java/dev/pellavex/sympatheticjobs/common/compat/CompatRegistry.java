package dev.pellavex.sympatheticjobs.common.compat;

import dev.pellavex.sympatheticjobs.SympatheticJobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;

/**
 * Compatibility through small hook interfaces and neutral fallbacks. Mod ids are strings
 * from {@link ModList}. Every optional adapter is created only after its mod is known to be loaded
 * and isolates failures so one bad integration cannot block another.
 */
public final class CompatRegistry {
    public enum Status { ABSENT, SUPPORTED, PARTIAL, DEGRADED, NOT_APPLICABLE }

    /**
     * Insertion order is kept so report() lists mods in the order they were bound or marked.
     */
    private static final Map<String, Status> STATUSES = new LinkedHashMap<>();
    /**
     * Volatile so other threads see the replacement made by bind. It stays VANILLA if Better
     * Combat is absent or fails to bind.
     */
    private static volatile WeaponClassifier weaponClassifier = WeaponClassifier.VANILLA;

    private CompatRegistry() {
    }

    /** The currently bound weapon classification. */
    public static WeaponClassifier weapons() {
        return weaponClassifier;
    }

    /** Binds optional-mod providers and records the status of each known mod. */
    public static void bindProviders() {
        // Statuses are rebuilt from scratch on every call. The bound classifier is not reset here.
        STATUSES.clear();
        // The lambda delays creating BetterCombatWeaponClassifier, which references Better Combat
        // classes, until the mod is known to be loaded.
        bind("bettercombat", () -> weaponClassifier = new BetterCombatWeaponClassifier());

        // These mods are only recorded for the report; nothing is bound for them.
        markNotApplicable("voicechat", "voicechat_api", "patchouli", "placebo", "architectury", "cloth_config",
                "fzzy_config", "simplytooltips", "geckolib", "octolib", "smartbrainlib", "terrablender", "jupiter",
                "uranus", "playeranimator", "iceandfirexbettercombat", "rarcompat");
        // Counts every status other than ABSENT, so NOT_APPLICABLE and DEGRADED mods are included.
        SympatheticJobs.LOGGER.info("Compatibility bound: {} optional mods detected", STATUSES.values().stream()
                .filter(status -> status != Status.ABSENT).count());
    }

    private static void bind(String modId, Runnable binder) {
        if (!ModList.get().isLoaded(modId)) {
            STATUSES.put(modId, Status.ABSENT);
            return;
        }
        try {
            binder.run();
            STATUSES.put(modId, Status.SUPPORTED);
        } catch (Throwable t) {
            STATUSES.put(modId, Status.DEGRADED);
            SympatheticJobs.LOGGER.error("Optional integration for '{}' failed to bind; falling back to vanilla behaviour", modId, t);
        }
    }

    private static void markNotApplicable(String... modIds) {
        for (String modId : modIds) {
            STATUSES.put(modId, ModList.get().isLoaded(modId) ? Status.NOT_APPLICABLE : Status.ABSENT);
        }
    }

    public static Status statusOf(String modId) {
        // Mod ids that were never recorded report ABSENT rather than null.
        return STATUSES.getOrDefault(modId, Status.ABSENT);
    }

    public static List<String> report() {
        List<String> lines = new ArrayList<>(STATUSES.size());
        STATUSES.forEach((modId, status) -> lines.add(modId + ": " + status.name()));
        return lines;
    }
}
