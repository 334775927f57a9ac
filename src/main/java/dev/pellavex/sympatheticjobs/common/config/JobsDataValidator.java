/*
 * Checks one parsed job definition against per-job key whitelists and numeric bounds, recording
 * each problem in a shared report instead of stopping at the first. validate reads the configured
 * level cap once and hands it to the bracket check and the quality check. Each bracket value runs
 * through an ordered chain of tests, where the first failing test records an error and skips the
 * remaining tests for that value. Levels above the cap and gaps in level coverage produce warnings
 * only and do not change the boolean result.
 */
package dev.pellavex.sympatheticjobs.common.config;

import dev.pellavex.sympatheticjobs.api.JobId;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Strict semantic validation for the data-driven definitions. Unknown keys, integer-valued
 * rounding, negative quantities, unreasonable radii, malformed brackets, and non-summing qualities
 * are all rejected.
 */
public final class JobsDataValidator {
    /**
     * Applies to every allowed key, including those with no other bound, and is tested before the
     * integer and sign checks. So a luck of -2,000,000 fails here even though luck has no sign
     * rule.
     */
    private static final double ABSOLUTE_VALUE_CAP = 1_000_000.0;
    /**
     * Upper bound for the duration keys in HARD_CAPS. Cooldown keys use the larger
     * MAX_COOLDOWN_TICKS below.
     */
    private static final int MAX_DURATION_TICKS = 72_000;
    private static final int MAX_COOLDOWN_TICKS = 1_728_000;

    /**
     * A job with no entry gets an empty set through getOrDefault, so every key in its brackets
     * would be reported as unknown. Keys that appear under several jobs, such as movement_speed,
     * are accepted only for the jobs that list them.
     */
    private static final Map<JobId, Set<String>> ALLOWED_KEYS = Map.ofEntries(
            Map.entry(JobId.MINER, Set.of("drop_multiplier", "mining_speed")),
            Map.entry(JobId.FIGHTER, Set.of("armor", "armor_toughness", "attack_speed",
                    "max_health", "melee_damage", "movement_speed", "swim_speed")),
            Map.entry(JobId.HUNTER, Set.of("arrow_damage", "arrow_velocity", "draw_speed",
                    "loot_multiplier", "movement_speed", "step_height")),
            Map.entry(JobId.EXPLORER, Set.of("jump_height", "luck", "movement_speed",
                    "safe_fall", "step_height", "swim_speed", "xp_per_block")),
            Map.entry(JobId.GUARDIAN, Set.of("armor", "friend_limit", "marker_range",
                    "max_health", "redirect_cooldown_ticks", "redirect_duration_ticks",
                    "redirect_fraction", "resistance_amplifier")),
            Map.entry(JobId.LUMBERJACK, Set.of("axe_attack_speed", "axe_melee_damage",
                    "axe_mining_speed", "log_drop_multiplier", "sapling_growth_multiplier", "xp_per_log")),
            Map.entry(JobId.BREWER, Set.of("brew_duration_multiplier", "brew_effect_level_multiplier",
                    "brew_speed_multiplier", "xp_per_bottle")),
            Map.entry(JobId.ENCHANTER, Set.of("anvil_divisor", "table_enchant_bonus", "vanilla_xp_bonus")),
            Map.entry(JobId.FARMER, Set.of("aura_chance_per_second", "aura_cooldown_ticks",
                    "aura_duration_ticks", "aura_radius", "aura_stages", "drop_multiplier",
                    "growth_multiplier", "harvest_radius")),
            Map.entry(JobId.SHAMAN, Set.of("cleanse_buff_ticks", "cooldown_ticks", "friend_limit",
                    "heal_area_radius", "heal_duration_multiplier", "heal_potency_multiplier",
                    "immunity_ticks", "mana_regen_bonus", "marker_range")),
            Map.entry(JobId.COOK, Set.of("effect_duration_ticks", "effect_proc_chance",
                    "feast_cooldown_ticks")),
            Map.entry(JobId.ARTISAN, Set.of("row_chance_bonus")));

    /**
     * Keys missing from this set, such as movement_speed or armor, may be negative and are bounded
     * only by ABSOLUTE_VALUE_CAP.
     */
    private static final Set<String> NON_NEGATIVE = Set.of("drop_multiplier", "log_drop_multiplier", "sapling_growth_multiplier",
            "growth_multiplier", "harvest_radius", "aura_radius", "aura_duration_ticks", "aura_cooldown_ticks", "aura_stages",
            "brew_speed_multiplier", "brew_effect_level_multiplier", "brew_duration_multiplier", "table_enchant_bonus",
            "anvil_divisor", "friend_limit", "marker_range", "heal_area_radius", "heal_duration_multiplier",
            "heal_potency_multiplier", "cleanse_buff_ticks", "cooldown_ticks", "immunity_ticks", "redirect_duration_ticks",
            "redirect_cooldown_ticks", "resistance_amplifier", "effect_proc_chance", "aura_chance_per_second",
            "loot_multiplier", "xp_per_block", "xp_per_log", "xp_per_bottle", "vanilla_xp_bonus", "mana_regen_bonus",
            "effect_duration_ticks", "feast_cooldown_ticks", "row_chance_bonus");

    /**
     * Values arrive as doubles, so a key here must equal its own Math.rint. For example, 3.0
     * passes and 2.5 fails.
     */
    private static final Set<String> INTEGER_KEYS = Set.of("drop_multiplier", "loot_multiplier", "resistance_amplifier",
            "friend_limit", "marker_range", "redirect_duration_ticks", "redirect_cooldown_ticks", "log_drop_multiplier",
            "sapling_growth_multiplier", "brew_speed_multiplier", "brew_effect_level_multiplier",
            "brew_duration_multiplier", "table_enchant_bonus", "growth_multiplier", "harvest_radius",
            "aura_duration_ticks", "aura_radius", "aura_stages", "aura_cooldown_ticks", "heal_area_radius",
            "heal_duration_multiplier", "heal_potency_multiplier", "cleanse_buff_ticks", "cooldown_ticks",
            "immunity_ticks", "effect_duration_ticks", "feast_cooldown_ticks", "row_chance_bonus");

    /**
     * These radius keys also appear in HARD_CAPS with the same limits. The radius test runs first,
     * so an aura_radius of 65 gets the radius message and never reaches the hard-cap test.
     */
    private static final Map<String, Integer> RADIUS_CAPS = Map.of(
            "harvest_radius", 16,
            "aura_radius", 64,
            "heal_area_radius", 64);

    /**
     * Bounds are inclusive, so 0 and 1 both pass. redirect_fraction is not in NON_NEGATIVE, so a
     * negative value is caught by this test.
     */
    private static final Set<String> RATIOS = Set.of("effect_proc_chance", "redirect_fraction", "aura_chance_per_second");

    /**
     * Upper bounds only. Lower bounds come from NON_NEGATIVE, RATIOS and MIN_ANVIL_DIVISOR.
     */
    private static final Map<String, Double> HARD_CAPS = Map.ofEntries(
            Map.entry("drop_multiplier", 1024.0),
            Map.entry("loot_multiplier", 1024.0),
            Map.entry("log_drop_multiplier", 1024.0),
            Map.entry("sapling_growth_multiplier", 1024.0),
            Map.entry("growth_multiplier", 1024.0),
            Map.entry("harvest_radius", 16.0),
            Map.entry("aura_radius", 64.0),
            Map.entry("heal_area_radius", 64.0),
            Map.entry("aura_duration_ticks", (double) MAX_DURATION_TICKS),
            Map.entry("cleanse_buff_ticks", (double) MAX_DURATION_TICKS),
            Map.entry("immunity_ticks", (double) MAX_DURATION_TICKS),
            Map.entry("redirect_duration_ticks", (double) MAX_DURATION_TICKS),
            Map.entry("effect_duration_ticks", (double) MAX_DURATION_TICKS),
            Map.entry("aura_cooldown_ticks", (double) MAX_COOLDOWN_TICKS),
            Map.entry("cooldown_ticks", (double) MAX_COOLDOWN_TICKS),
            Map.entry("redirect_cooldown_ticks", (double) MAX_COOLDOWN_TICKS),
            Map.entry("feast_cooldown_ticks", (double) MAX_COOLDOWN_TICKS),
            Map.entry("aura_stages", 64.0),
            Map.entry("friend_limit", 64.0),
            Map.entry("marker_range", 100_000.0),
            Map.entry("brew_speed_multiplier", 256.0),
            Map.entry("brew_effect_level_multiplier", 256.0),
            Map.entry("brew_duration_multiplier", 256.0),
            Map.entry("heal_duration_multiplier", 256.0),
            Map.entry("heal_potency_multiplier", 256.0),
            Map.entry("table_enchant_bonus", 255.0),
            Map.entry("resistance_amplifier", 255.0),
            Map.entry("row_chance_bonus", 100.0),
            Map.entry("anvil_divisor", 1000.0));

    /**
     * Tested after the hard cap of 1000, so an accepted anvil_divisor lies in 1..1000. It is not
     * an integer key, so 1.5 passes.
     */
    private static final double MIN_ANVIL_DIVISOR = 1.0;

    private JobsDataValidator() {}

    /**
     * Returns false if any error was reported; warnings never change the result. The &= operator
     * does not short-circuit, so the quality check still runs and reports its own errors after a
     * bracket failure.
     */
    public static boolean validate(JobId job, JobDefinition definition, String file, JobsValidationReport report) {
        // The cap is read on each call and shared by both checks, so levels above it trigger
        // warnings and the coverage scans stop at it.
        int maxLevel = JobsServerConfig.XP_MAX_LEVEL.get();
        boolean ok = true;
        ok &= validateBrackets(job, definition, file, maxLevel, report);
        ok &= validateQuality(job, definition, file, maxLevel, report);
        return ok;
    }

    private static boolean validateBrackets(JobId job, JobDefinition definition, String file, int maxLevel, JobsValidationReport report) {
        boolean ok = true;
        // Each key is added before any test runs, so unknown or rejected keys still take part in
        // the coverage scan below.
        Set<String> seenKeys = new HashSet<>();
        for (int index = 0; index < definition.brackets().size(); index++) {
            JobDefinition.Bracket bracket = definition.brackets().get(index);
            String where = "brackets[" + index + "]";
            // A bad range skips the whole bracket, so none of its values are checked and none of
            // its keys enter seenKeys.
            if (bracket.minLevel() < 1 || bracket.minLevel() > bracket.maxLevel()) {
                report.error(file, where, "invalid level range " + bracket.minLevel() + ".." + bracket.maxLevel()
                        + "; expected min_level >= 1 and min_level <= max_level");
                ok = false;
                continue;
            }
            // Only a warning; the bracket's values are still validated.
            if (bracket.maxLevel() > maxLevel) {
                report.warn(file, where, "max_level " + bracket.maxLevel() + " is above the configured cap of "
                        + maxLevel + "; those levels are unreachable");
            }
            for (Map.Entry<String, Double> entry : bracket.values().entrySet()) {
                String key = entry.getKey();
                double amount = entry.getValue();
                seenKeys.add(key);
                if (!ALLOWED_KEYS.getOrDefault(job, Set.of()).contains(key)) {
                    report.error(file, where + "." + key, "unknown value key for " + job.id()
                            + "; check spelling and job scope");
                    ok = false;
                    continue;
                }
                // NaN and both infinities fail isFinite. Math.abs catches large negative values as
                // well as large positive ones.
                if (!Double.isFinite(amount) || Math.abs(amount) > ABSOLUTE_VALUE_CAP) {
                    report.error(file, where + "." + key, "expected a finite value with absolute size at most "
                            + ABSOLUTE_VALUE_CAP + ", found " + amount);
                    ok = false;
                    continue;
                }
                // Math.rint is only compared once the value is known to be finite.
                if (INTEGER_KEYS.contains(key) && amount != Math.rint(amount)) {
                    report.error(file, where + "." + key,
                            "this value is integer-valued and may not be rounded; found " + amount);
                    ok = false;
                    continue;
                }
                if (NON_NEGATIVE.contains(key) && amount < 0) {
                    report.error(file, where + "." + key, "value must not be negative; found " + amount);
                    ok = false;
                    continue;
                }
                // The Integer cap is unboxed and widened to double for the comparison.
                Integer cap = RADIUS_CAPS.get(key);
                if (cap != null && amount > cap) {
                    report.error(file, where + "." + key, "radius " + amount + " exceeds the safety cap of " + cap);
                    ok = false;
                    continue;
                }
                if (RATIOS.contains(key) && (amount < 0 || amount > 1)) {
                    report.error(file, where + "." + key, "expected a ratio between 0 and 1, found " + amount);
                    ok = false;
                    continue;
                }
                Double hardCap = HARD_CAPS.get(key);
                if (hardCap != null && amount > hardCap) {
                    report.error(file, where + "." + key, "value " + amount + " exceeds the safety cap of " + hardCap);
                    ok = false;
                    continue;
                }
                // This is the last test in the chain, so it needs no continue.
                if ("anvil_divisor".equals(key) && amount < MIN_ANVIL_DIVISOR) {
                    report.error(file, where + "." + key,
                            "divisor must be at least " + MIN_ANVIL_DIVISOR + "; found " + amount);
                    ok = false;
                }
            }
        }
        // For each key, scans levels from 1 to the cap through definition.value and stops at the
        // first gap, giving at most one warning per key. With brackets 1..10 and 20..50 and a cap
        // of 50, only level 11 is reported.
        for (String key : seenKeys) {
            for (int level = 1; level <= maxLevel; level++) {
                if (definition.value(key, level).isEmpty()) {
                    // Uncovered levels are only a warning; the built-in default fills them.
                    report.warn(file, key, "no bracket covers level " + level
                            + "; the built-in default applies there");
                    break;
                }
            }
        }
        return ok;
    }

    private static boolean validateQuality(JobId job, JobDefinition definition, String file, int maxLevel, JobsValidationReport report) {
        // A definition without a quality block passes this check.
        if (definition.quality().isEmpty()) {
            return true;
        }
        // For any job other than cook, the rows are not examined at all and the check passes with
        // a warning.
        if (job != JobId.COOK) {
            report.warn(file, "quality", "only the cook definition uses quality rows; this block is ignored");
            return true;
        }
        boolean ok = true;
        List<JobDefinition.QualityRow> rows = definition.quality().get();
        for (int index = 0; index < rows.size(); index++) {
            JobDefinition.QualityRow row = rows.get(index);
            String where = "quality[" + index + "]";
            // A bad range skips the chance and sum tests for that row.
            if (row.minLevel() < 1 || row.minLevel() > row.maxLevel()) {
                report.error(file, where, "invalid level range " + row.minLevel() + ".." + row.maxLevel());
                ok = false;
                continue;
            }
            if (row.maxLevel() > maxLevel) {
                report.warn(file, where, "max_level " + row.maxLevel() + " is above the configured cap of "
                        + maxLevel + "; those levels are unreachable");
            }
            // Each out-of-range chance is reported separately, and the sum is still tested. For
            // example, chances of -10, 110 and 0 give two range errors, but their sum is 100, so
            // the sum test passes.
            for (int chance : row.toArray()) {
                if (chance < 0 || chance > 100) {
                    report.error(file, where, "every chance must be between 0 and 100; found " + chance);
                    ok = false;
                }
            }
            // The chances must total exactly 100. For example, 50, 30 and 10 sum to 90 and are
            // rejected.
            if (row.sum() != 100) {
                report.error(file, where, "chances must sum to exactly 100 because quality is an exclusive"
                        + " distribution; found " + row.sum());
                ok = false;
            }
        }
        // Looks up each level through qualityRow and warns once at the first uncovered level.
        for (int level = 1; level <= maxLevel; level++) {
            if (definition.qualityRow(level).isEmpty()) {
                report.warn(file, "quality", "no row covers level " + level + "; the built-in table applies there");
                break;
            }
        }
        return ok;
    }
}
