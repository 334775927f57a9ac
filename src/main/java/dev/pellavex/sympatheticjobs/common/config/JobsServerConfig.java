/*
 * Declares the server-side settings for the jobs system as a NeoForge ModConfigSpec, grouped into
 * the sections general, xp, performance, combat, guardian, miner, artisan, cook and area. A single
 * static initializer drives one builder through each section with push, a run of define or
 * defineInRange calls, and pop, assigning every public value handle before SPEC is built from the
 * same builder. Other code reads a setting through its handle's get(). Two helpers combine
 * settings: xpFormula packs the four curve values into a JobXpFormula, and verticalHalfRange
 * resolves the area override against a caller's horizontal radius.
 */
package dev.pellavex.sympatheticjobs.common.config;

import dev.pellavex.sympatheticjobs.common.job.JobXpFormula;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class JobsServerConfig {

    /**
     * Assigned last in the static block, after every handle below has been defined on the builder,
     * so the built spec contains every key.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Each handle is final and assigned exactly once in the static block, in section order rather
     * than in the order these fields are declared.
     */
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue MAX_JOBS_GLOBAL;
    public static final ModConfigSpec.BooleanValue DISABLE_RAPID_GROWTH;
    public static final ModConfigSpec.BooleanValue ALLOW_BONE_MEAL;

    /**
     * The four curve settings that xpFormula reads together on each call.
     */
    public static final ModConfigSpec.DoubleValue XP_BASE;
    public static final ModConfigSpec.DoubleValue XP_LINEAR;
    public static final ModConfigSpec.DoubleValue XP_QUADRATIC;
    public static final ModConfigSpec.IntValue XP_MAX_LEVEL;

    /**
     * Worst-case work limits; the comment on each definition below gives what happens when the
     * limit is reached.
     */
    public static final ModConfigSpec.IntValue AURA_TICK_BUDGET;
    public static final ModConfigSpec.IntValue TREE_FELL_MAX_LOGS;
    public static final ModConfigSpec.IntValue TREE_FELL_MAX_RADIUS;
    public static final ModConfigSpec.IntValue TAINT_DENSE_CAP_PER_SECTION;
    public static final ModConfigSpec.IntValue RATE_LIMIT_PER_PLAYER_TICKS;

    /**
     * Combat anti-farm limits, defined in the combat section below.
     */
    public static final ModConfigSpec.IntValue REPEAT_TARGET_GUARD_WINDOW_TICKS;
    public static final ModConfigSpec.DoubleValue REPEAT_TARGET_XP_CAP;
    public static final ModConfigSpec.DoubleValue PER_HIT_XP_CAP;

    /**
     * Guardian XP settings for its two separate channels, raw damage and actual health loss.
     */
    public static final ModConfigSpec.DoubleValue GUARDIAN_RAW_XP_PER_DAMAGE;
    public static final ModConfigSpec.DoubleValue GUARDIAN_RAW_DAMAGE_PER_HIT_CAP;
    public static final ModConfigSpec.DoubleValue GUARDIAN_ACTUAL_HEALTH_LOSS_XP_PER_POINT;

    public static final ModConfigSpec.BooleanValue MINER_COMMON_ORE_COMPATIBILITY_ENABLED;
    public static final ModConfigSpec.DoubleValue MINER_COMMON_ORE_XP;
    public static final ModConfigSpec.BooleanValue MINER_STRUCTURE_FILTER_ENABLED;
    public static final ModConfigSpec.BooleanValue MINER_REPORT_FALSE_POSITIVES;
    public static final ModConfigSpec.BooleanValue MINER_REQUIRE_LEGACY_ACKNOWLEDGEMENT;
    public static final ModConfigSpec.BooleanValue ARTISAN_SMITHING_ENABLED;
    public static final ModConfigSpec.BooleanValue ARTISAN_TENSURA_SMITHING_BENCH_ENABLED;
    public static final ModConfigSpec.DoubleValue ARTISAN_TENSURA_UNKNOWN_MATERIAL_XP;
    public static final ModConfigSpec.BooleanValue COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR;
    public static final ModConfigSpec.IntValue BAD_TASTE_MAX_LEVEL;
    public static final ModConfigSpec.IntValue FEAST_RADIUS;
    public static final ModConfigSpec.IntValue FEAST_WINDOW_SECONDS;
    public static final ModConfigSpec.IntValue VERTICAL_HALF_RANGE_OVERRIDE;

    static {
        // One builder serves every section: comment() attaches text to the next push or define
        // call, and push opens a named section that holds each key defined until the matching pop.
        final ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Global rules that apply regardless of which jobs a player holds.").push("general");
        ENABLED = b.comment(
                        "Enable Jobs gameplay. Changing this requires a server/world restart.",
                        "Disabling pauses jobs, abilities and cooldowns without deleting progress.",
                        "Existing crafted item bonuses and cooked food effects are kept.")
                .worldRestart()
                .define("enabled", true);
        // The bounds come from the JobsPlayerState slot constants rather than literals, so the
        // spec's accepted range follows those constants.
        MAX_JOBS_GLOBAL = b.comment(
                        "How many professions each player may use, unless overridden per player.",
                        "New players choose this many professions in sequence. Existing players fill",
                        "new slots from the Jobs menu. Reducing the limit locks excess professions",
                        "without deleting progress: most recently used first, then oldest selection.",
                        "Range: 1..12. Changes apply live; use /jobs slots for immediate updates.")
                .defineInRange("maxJobsGlobal", 1, JobsPlayerState.MIN_SLOTS, JobsPlayerState.MAX_SLOTS);
        // Defaults to true, so on a fresh config allowBoneMeal has no effect until this is turned
        // off.
        DISABLE_RAPID_GROWTH = b.comment(
                        "Disable bone meal and every tagged instant/rapid growth effect, regardless of",
                        "its source. Without this, Farmer and Lumberjack growth rates are trivially",
                        "bypassed by bone-mealing a crop to maturity.")
                .define("disableRapidGrowth", true);
        ALLOW_BONE_MEAL = b.comment("Allow bone meal specifically. Ignored while disableRapidGrowth is true.")
                .define("allowBoneMeal", false);
        // Each pop closes the section opened by the preceding push; without it the next section's
        // keys would nest inside this one.
        b.pop();

        // Another trace of the curve with the defaults: level 10 costs 100 + 20 * 9 + 8 * 81 =
        // 928.
        b.comment(
                        "The level curve, shared by all twelve jobs:",
                        "  XP(L) = base + linear * (L-1) + quadratic * (L-1)^2",
                        "With the defaults, XP(25) = 5188, reaching level 3 costs 228 in total and",
                        "reaching level 25 costs 42512 in total.")
                .push("xp");
        // The floor of 1.0 keeps the first level-up from ever costing zero, since XP(1) reduces to
        // base alone, while linear below may go down to 0.
        XP_BASE = b.comment("Cost of the very first level-up.").defineInRange("base", 100.0, 1.0, 1_000_000.0);
        XP_LINEAR = b.comment("Linear coefficient.").defineInRange("linear", 20.0, 0.0, 1_000_000.0);
        // The range limits come from JobXpFormula.MIN_QUADRATIC and MAX_QUADRATIC, so the spec
        // rejects the same values the formula class is bounded by.
        XP_QUADRATIC = b.comment(
                        "Quadratic coefficient \u2014 the main difficulty dial.",
                        "  2  relaxed / fast", "  3  moderately light", "  5  balanced RPG", "  8  hard (default)", " 10  grind-heavy")
                .defineInRange("quadratic", 8.0, JobXpFormula.MIN_QUADRATIC, JobXpFormula.MAX_QUADRATIC);
        XP_MAX_LEVEL = b.comment(
                        "Highest reachable level. At the cap the XP bar does not fill and further",
                        "job XP is discarded rather than banked.")
                .defineInRange("maxLevel", 25, 1, 1000);
        b.pop();

        b.comment(
                        "Work budgets. These bound worst-case cost; exceeding one fails closed rather than",
                        "stalling the server.")
                .push("performance");
        AURA_TICK_BUDGET = b.comment("Maximum block positions the Farmer growth aura may process per tick.")
                .defineInRange("auraTickBudget", 64, 1, 4096);
        // With the default of 512, a connected tree of 513 logs triggers the fallback and only the
        // struck log breaks.
        TREE_FELL_MAX_LOGS = b.comment(
                        "Maximum logs one tree-fell transaction may break. A tree larger than this",
                        "falls back to breaking only the log the player hit.")
                .defineInRange("treeFellMaxLogs", 512, 1, 8192);
        TREE_FELL_MAX_RADIUS = b.comment(
                        "Maximum horizontal distance from the initial log that the tree detector may",
                        "search. Keeps adjacent trees and player-built structures out of the chain.")
                .defineInRange("treeFellMaxRadius", 16, 1, 64);
        // The default of 2048 is half of the 4096 positions in one 16x16x16 section.
        TAINT_DENSE_CAP_PER_SECTION = b.comment(
                        "Maximum individually tracked non-natural positions per 16x16x16 section.",
                        "Beyond this the whole chunk is flagged non-natural instead, trading the Miner",
                        "bonus in that chunk for a bounded save file.")
                .defineInRange("taintDenseCapPerSection", 2048, 64, 65536);
        // With the default of 5, a player's packets are accepted at most once every 5 ticks; a
        // value of 0 requires no gap at all.
        RATE_LIMIT_PER_PLAYER_TICKS = b.comment(
                        "Minimum ticks between two accepted ability packets from the same player.")
                .defineInRange("rateLimitPerPlayerTicks", 5, 0, 200);
        b.pop();

        b.comment("Anti-farm limits for combat XP.").push("combat");
        // The upper bound of 24,000 ticks equals one in-game day at 20 ticks per second.
        REPEAT_TARGET_GUARD_WINDOW_TICKS = b.comment("Window over which repeated damage to the same target is capped.")
                .defineInRange("repeatTargetGuardWindowTicks", 200, 0, 24_000);
        // With the defaults, a target hit repeatedly for the maximum 100 XP per hit reaches the
        // 200 XP window cap after two such hits inside the window.
        REPEAT_TARGET_XP_CAP = b.comment(
                        "Maximum combat XP one target may yield inside the guard window.",
                        "This never affects the Hunter loot multiplier, only XP.")
                .defineInRange("repeatTargetXpCap", 200.0, 0.0, 1_000_000.0);
        PER_HIT_XP_CAP = b.comment("Maximum combat XP a single hit may yield.")
                .defineInRange("perHitXpCap", 100.0, 0.0, 1_000_000.0);
        b.pop();

        b.comment(
                        "Guardian XP has two independent channels: one on the raw incoming damage and one",
                        "on the health actually lost. Absorption loss feeds the raw channel only.")
                .push("guardian");
        // With the defaults, a hit of 30 raw damage that removes 12 health pays 30 * 1.0 = 30 on
        // the raw channel and 12 * 2.0 = 24 on the health channel.
        GUARDIAN_RAW_XP_PER_DAMAGE = b.comment("XP per point of raw pre-mitigation damage.")
                .defineInRange("rawXpPerDamage", 1.0, 0.0, 1_000.0);
        // Under the default cap, a 250-point hit is counted as 100 raw damage, paying at most 100
        // XP at the default rate of 1.0.
        GUARDIAN_RAW_DAMAGE_PER_HIT_CAP = b.comment(
                        "Maximum raw damage counted from one hit, so a single huge hit cannot pay out",
                        "without bound.")
                .defineInRange("rawDamagePerHitCap", 100.0, 0.0, 1_000_000.0);
        GUARDIAN_ACTUAL_HEALTH_LOSS_XP_PER_POINT = b.comment(
                        "XP per point of health actually lost. There is deliberately no cap on this",
                        "channel: real health loss is already self-limiting.")
                .defineInRange("actualHealthLossXpPerPoint", 2.0, 0.0, 1_000.0);
        b.pop();

        b.comment("Miner eligibility rules.").push("miner");
        MINER_COMMON_ORE_COMPATIBILITY_ENABLED = b.comment(
                        "Recognize ores tagged c:ores or legacy forge:ores in addition to Jobs tags.",
                        "Natural-block, structure and blacklist restrictions still apply.")
                .define("commonOreCompatibilityEnabled", true);
        MINER_COMMON_ORE_XP = b.comment("Base XP for a common-tag ore with no explicit Jobs tier.")
                .defineInRange("commonOreXp", 6.0, 0.0, 1_000_000.0);
        MINER_STRUCTURE_FILTER_ENABLED = b.comment(
                        "Exclude blocks inside any real structure piece from Miner XP and drop bonus.",
                        "This uses actual piece bounds, not the structure's coarse bounding box.")
                .define("structureFilterEnabled", true);
        MINER_REPORT_FALSE_POSITIVES = b.comment(
                        "Log blocks excluded by the structure filter, to help tune conservative cases.")
                .define("conservativeFalsePositiveReport", true);
        MINER_REQUIRE_LEGACY_ACKNOWLEDGEMENT = b.comment(
                        "Strict migration option for saves that already contained generated terrain",
                        "when Sympathetic Jobs first loaded. Runtime placements are tracked and excluded",
                        "regardless of this setting, but placements made before installation cannot be",
                        "reconstructed. When enabled, Miner XP and bonus drops stay disabled until an",
                        "operator runs /sympatheticjobs config acknowledge-legacy-world.",
                        "Disabled by default so adding or updating the mod never silently disables Miner.")
                .define("requireLegacyWorldAcknowledgement", false);
        b.pop();

        b.comment("Artisan scope.").push("artisan");
        // Defined before smithingEnabled, so the two smithing switches are read independently and
        // either may be on while the other is off.
        ARTISAN_TENSURA_SMITHING_BENCH_ENABLED = b.comment(
                        "Apply Artisan crafting rules at Tensura's smithing bench.",
                        "Independent of the vanilla smithingEnabled setting.")
                .define("tensuraSmithingBenchEnabled", true);
        ARTISAN_TENSURA_UNKNOWN_MATERIAL_XP = b.comment(
                        "XP per equipment item at Tensura's bench when no material XP is defined.",
                        "Known result/material values from the Artisan datapack take priority.")
                .defineInRange("tensuraUnknownMaterialXp", 1.0, 0.0, 1_000_000.0);
        ARTISAN_SMITHING_ENABLED = b.comment(
                        "Whether smithing-table results are rolled like crafting results. Off by",
                        "default: smithing usually upgrades an item that already carries a roll, and",
                        "rerolling it there would undo the no-reroll guarantee.")
                .define("smithingEnabled", false);
        b.pop();

        b.comment("Cook tuning.").push("cook");
        COOK_UNTOUCHED_LOOT_STARTS_VERY_POOR = b.comment(
                        "Mark newly generated food from loot tables and animal drops as Very Poor.",
                        "This includes food found in world/structure chests, even when that item can",
                        "also be harvested as a crop. Actual block/crop harvest drops remain neutral.",
                        "Animal food credited to a real Farmer or Hunter also remains neutral.",
                        "Turning this off affects only newly generated loot; existing stacks are not",
                        "rewritten because player-stored food cannot be distinguished safely.")
                .define("untouchedLootStartsVeryPoor", true);
        // With the default cap of 10 the pulse interval shrinks to 30s / 10 = 3s; the 1s floor is
        // reached from level 30 upward, which the 255 ceiling allows.
        BAD_TASTE_MAX_LEVEL = b.comment(
                        "Maximum Bad Taste stack level. Each level shortens the pulse interval to",
                        "max(1s, 30s / level), so high values are checked against the tick budget.")
                .defineInRange("badTasteMaxLevel", 10, 1, 255);
        // With the default of 20 the square spans 20 blocks each way from its centre, and with the
        // area override at -1 the same 20 is used vertically.
        FEAST_RADIUS = b.comment("Horizontal half-extent of the Feast candidate square, in blocks.")
                .defineInRange("feastRadius", 20, 1, 128);
        // The default of 20 seconds is 400 ticks at the standard 20 ticks per second.
        FEAST_WINDOW_SECONDS = b.comment("How long a Feast candidate must satisfy the conditions before the reward lands.")
                .defineInRange("feastWindowSeconds", 20, 1, 600);
        b.pop();

        b.comment("Area queries.").push("area");
        // -1 is both the default and the lower bound; any value from 0 up replaces the horizontal
        // radius for every caller of verticalHalfRange.
        VERTICAL_HALF_RANGE_OVERRIDE = b.comment(
                        "Vertical half-range for every square-area ability. -1 means 'use the same",
                        "value as the horizontal radius', which is the default for all of them.")
                .defineInRange("verticalHalfRangeOverride", -1, -1, 256);
        b.pop();

        // Built only after the final pop, so every pushed section is closed when the spec is
        // created.
        SPEC = b.build();
    }

    /**
     * Holds only static settings and helpers, so it is never instantiated.
     */
    private JobsServerConfig() {
    }

    /**
     * Reads all four curve settings at call time and returns a new JobXpFormula, so a changed
     * value is reflected on the next call; a caller that keeps an earlier result keeps the earlier
     * values.
     */
    public static JobXpFormula xpFormula() {
        return new JobXpFormula(XP_BASE.get(), XP_LINEAR.get(), XP_QUADRATIC.get(), XP_MAX_LEVEL.get());
    }

    /**
     * Example: with the override at -1 a horizontal radius of 20 gives 20; with the override set
     * to 8, every caller gets 8 whatever its radius.
     */
    public static int verticalHalfRange(int horizontalRadius) {
        final int override = VERTICAL_HALF_RANGE_OVERRIDE.get();
        return override < 0 ? horizontalRadius : override;
    }
}
