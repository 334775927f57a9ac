/*
 * Resolves each job perk number for a given level by first asking the datapack definition returned
 * by JobsDataLoader.active() for a value under a JobId and a string key. When that lookup yields
 * nothing, it returns the built-in number from JobLevelTables instead. Most public methods pair
 * one JobId, one key and one table method or constant, and they route through the two private
 * helpers, one for doubles and one for ints. The Cook quality weights take a separate path through
 * qualityRow. Nothing is cached here; every call asks JobsDataLoader.active() again.
 */
package dev.pellavex.sympatheticjobs.common.job;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobDefinition;
import dev.pellavex.sympatheticjobs.common.config.JobsDataLoader;

/**
 * The resolver the job handlers call. Each method reads the datapack-defined value from
 * {@link JobsDataLoader#active()} and falls back to the built-in {@link JobLevelTables} number when the
 * datapack omits that value.
 *
 * <p>Handlers call this instead of the tables directly, so a modpack can retune any perk through data
 * without recompiling.
 */
public final class JobValues {

    /**
     * Only static lookups live here, so the class is never instantiated.
     */
    private JobValues() {}

    /**
     * The lookup's result is unwrapped with orElse, so the builtin wins only when the datapack has
     * no entry for this job, key and level. Because builtin is an argument, the table method runs
     * on every call even when the datapack value is used. Example: minerMiningSpeed(7) with no
     * entry gives 0.45 + 0.05 * 1 = 0.50.
     */
    private static double value(JobId job, String key, int level, double builtin) {
        return JobsDataLoader.active().value(job, key, level).orElse(builtin);
    }

    /**
     * Integer twin of value: it reads through the loader's intValue lookup. An int-typed perk must
     * therefore be resolved here rather than through value.
     */
    private static int intValue(JobId job, String key, int level, int builtin) {
        return JobsDataLoader.active().intValue(job, key, level).orElse(builtin);
    }

    // ---- Miner -----------------------------------------------------------------------------------

    public static int minerDropMultiplier(int level) {
        // The same key string "drop_multiplier" also appears under FARMER; only the JobId keeps
        // the two apart. Example: level 12 with no entry gives 4.
        return intValue(JobId.MINER, "drop_multiplier", level, JobLevelTables.minerDropMultiplier(level));
    }

    public static double minerMiningSpeed(int level) {
        // The 1-25 clamp exists only inside the table fallback; a datapack lookup receives the raw
        // level. Example: level 0 falls back to clamped level 1, giving 0.25.
        return value(JobId.MINER, "mining_speed", level, JobLevelTables.minerMiningSpeed(level));
    }

    // ---- Fighter ---------------------------------------------------------------------------------

    public static double fighterMeleeDamage(int level) {
        return value(JobId.FIGHTER, "melee_damage", level, JobLevelTables.fighterMeleeDamage(level));
    }

    public static double fighterAttackSpeed(int level) {
        return value(JobId.FIGHTER, "attack_speed", level, JobLevelTables.fighterAttackSpeed(level));
    }

    public static double fighterMovementSpeed(int level) {
        return value(JobId.FIGHTER, "movement_speed", level, JobLevelTables.fighterMovementSpeed(level));
    }

    public static double fighterMaxHealth(int level) {
        return value(JobId.FIGHTER, "max_health", level, JobLevelTables.fighterMaxHealth(level));
    }

    public static double fighterArmor(int level) {
        return value(JobId.FIGHTER, "armor", level, JobLevelTables.fighterArmor(level));
    }

    public static double fighterToughness(int level) {
        // The key is "armor_toughness", not the method name, so a datapack must use that spelling.
        return value(JobId.FIGHTER, "armor_toughness", level, JobLevelTables.fighterToughness(level));
    }

    public static double fighterSwimSpeed(int level) {
        // The table fallback is negative, and a datapack value replaces it as-is, sign included.
        return value(JobId.FIGHTER, "swim_speed", level, JobLevelTables.fighterSwimSpeed(level));
    }

    // ---- Hunter ----------------------------------------------------------------------------------

    public static double hunterArrowDamage(int level) {
        return value(JobId.HUNTER, "arrow_damage", level, JobLevelTables.hunterArrowDamage(level));
    }

    public static double hunterDrawSpeed(int level) {
        // Example: level 15 sits in bracket 3, so the fallback is 0.15.
        return value(JobId.HUNTER, "draw_speed", level, JobLevelTables.hunterDrawSpeed(level));
    }

    public static double hunterArrowVelocity(int level) {
        return value(JobId.HUNTER, "arrow_velocity", level, JobLevelTables.hunterArrowVelocity(level));
    }

    public static double hunterMovementSpeed(int level) {
        return value(JobId.HUNTER, "movement_speed", level, JobLevelTables.hunterMovementSpeed(level));
    }

    public static double hunterStepHeight(int level) {
        return value(JobId.HUNTER, "step_height", level, JobLevelTables.hunterStepHeight(level));
    }

    /** The loot multiplier; the built-in default is the same at every level. */
    public static int hunterLootMultiplier(int level) {
        // The level is still passed so a datapack can vary the value by level, even though the
        // built-in ignores it and returns 5.
        return intValue(JobId.HUNTER, "loot_multiplier", level, JobLevelTables.hunterLootMultiplier());
    }

    // ---- Explorer --------------------------------------------------------------------------------

    public static double explorerMovementSpeed(int level) {
        // "movement_speed" is shared with Fighter and Hunter; the JobId is what selects the
        // Explorer entry.
        return value(JobId.EXPLORER, "movement_speed", level, JobLevelTables.explorerMovementSpeed(level));
    }

    public static double explorerSwimSpeed(int level) {
        return value(JobId.EXPLORER, "swim_speed", level, JobLevelTables.explorerSwimSpeed(level));
    }

    public static double explorerStepHeight(int level) {
        return value(JobId.EXPLORER, "step_height", level, JobLevelTables.explorerStepHeight(level));
    }

    public static double explorerSafeFall(int level) {
        // Example: level 22 is in bracket 4, so the fallback is 30.0.
        return value(JobId.EXPLORER, "safe_fall", level, JobLevelTables.explorerSafeFall(level));
    }

    public static double explorerJumpHeight(int level) {
        return value(JobId.EXPLORER, "jump_height", level, JobLevelTables.explorerJumpHeight(level));
    }

    public static double explorerLuck(int level) {
        return value(JobId.EXPLORER, "luck", level, JobLevelTables.explorerLuck(level));
    }

    public static double explorerXpPerBlock(int level) {
        // The fallback is a flat constant, so the level only matters when the datapack defines
        // per-level entries.
        return value(JobId.EXPLORER, "xp_per_block", level, JobLevelTables.EXPLORER_XP_PER_BLOCK);
    }

    // ---- Guardian --------------------------------------------------------------------------------

    public static double guardianMaxHealth(int level) {
        return value(JobId.GUARDIAN, "max_health", level, JobLevelTables.guardianMaxHealth(level));
    }

    public static double guardianArmor(int level) {
        return value(JobId.GUARDIAN, "armor", level, JobLevelTables.guardianArmor(level));
    }

    /**
     * An amplifier of 0 means Level I; with no entry, level 20 and up yields 1.
     */
    public static int guardianResistanceAmplifier(int level) {
        return intValue(JobId.GUARDIAN, "resistance_amplifier", level, JobLevelTables.guardianResistanceAmplifier(level));
    }

    public static int guardianFriendLimit(int level) {
        return intValue(JobId.GUARDIAN, "friend_limit", level, JobLevelTables.guardianFriendLimit(level));
    }

    /** Live-tunable: how far the Guardian sees bonded friends' markers. */
    public static int guardianMarkerRange(int level) {
        // The table value is computed as a double and cast to int. Example: level 10 gives 7000.
        return intValue(JobId.GUARDIAN, "marker_range", level, JobLevelTables.guardianMarkerRange(level));
    }

    /** Live-tunable: share of incoming damage the master shield can redirect off a friend. */
    public static double guardianRedirectFraction(int level) {
        // Example: level 25 falls back to 0.50, half of the incoming damage.
        return value(JobId.GUARDIAN, "redirect_fraction", level, JobLevelTables.guardianRedirectFraction(level));
    }

    /** Live-tunable: how long the master shield holds a redirect window. */
    public static int guardianRedirectDurationTicks(int level) {
        // Example: levels 15-24 fall back to 400 ticks and level 25 to 500.
        return intValue(JobId.GUARDIAN, "redirect_duration_ticks", level, JobLevelTables.guardianRedirectDurationTicks(level));
    }

    /** Live-tunable: cooldown between master-shield redirects. */
    public static int guardianRedirectCooldownTicks(int level) {
        // Example: level 21 is in bracket 4, so the fallback is 3600 ticks.
        return intValue(JobId.GUARDIAN, "redirect_cooldown_ticks", level, JobLevelTables.guardianRedirectCooldownTicks(level));
    }

    // ---- Lumberjack ------------------------------------------------------------------------------

    public static double lumberjackAxeMiningSpeed(int level) {
        return value(JobId.LUMBERJACK, "axe_mining_speed", level, JobLevelTables.lumberjackAxeMiningSpeed(level));
    }

    public static int lumberjackLogDropMultiplier(int level) {
        // The key is "log_drop_multiplier"; its fallback climbs from 2 below L5 to 7 at L25.
        return intValue(JobId.LUMBERJACK, "log_drop_multiplier", level, JobLevelTables.lumberjackLogDropMultiplier(level));
    }

    public static int lumberjackSaplingGrowthMultiplier(int level) {
        return intValue(JobId.LUMBERJACK, "sapling_growth_multiplier", level,
                JobLevelTables.lumberjackSaplingGrowthMultiplier(level));
    }

    public static double lumberjackAxeMeleeDamage(int level) {
        return value(JobId.LUMBERJACK, "axe_melee_damage", level, JobLevelTables.lumberjackAxeMeleeDamage(level));
    }

    public static double lumberjackAxeAttackSpeed(int level) {
        return value(JobId.LUMBERJACK, "axe_attack_speed", level, JobLevelTables.lumberjackAxeAttackSpeed(level));
    }

    public static double lumberjackXpPerLog(int level) {
        // The fallback is a third of a point per log, so three logs add up to about 1.0 XP.
        return value(JobId.LUMBERJACK, "xp_per_log", level, JobLevelTables.LUMBERJACK_XP_PER_LOG);
    }

    // ---- Brewer ----------------------------------------------------------------------------------

    public static int brewerSpeedMultiplier(int level) {
        // The Brewer keys carry a "brew_" prefix that the method names lack.
        return intValue(JobId.BREWER, "brew_speed_multiplier", level, JobLevelTables.brewerSpeedMultiplier(level));
    }

    public static int brewerEffectLevelMultiplier(int level) {
        return intValue(JobId.BREWER, "brew_effect_level_multiplier", level, JobLevelTables.brewerEffectLevelMultiplier(level));
    }

    public static int brewerDurationMultiplier(int level) {
        return intValue(JobId.BREWER, "brew_duration_multiplier", level, JobLevelTables.brewerDurationMultiplier(level));
    }

    public static double brewerXpPerBottle(int level) {
        return value(JobId.BREWER, "xp_per_bottle", level, JobLevelTables.BREWER_XP_PER_BOTTLE);
    }

    // ---- Enchanter -------------------------------------------------------------------------------

    public static int enchanterTableBonus(int level) {
        // The key is "table_enchant_bonus". Example: level 20 falls back to +3.
        return intValue(JobId.ENCHANTER, "table_enchant_bonus", level, JobLevelTables.enchanterTableBonus(level));
    }

    public static double enchanterAnvilDivisor(int level) {
        // Example: level 25 falls back to 4.5, and a larger divisor lowers the anvil cost more.
        return value(JobId.ENCHANTER, "anvil_divisor", level, JobLevelTables.enchanterAnvilDivisor(level));
    }

    public static double enchanterVanillaXpBonus(int level) {
        return value(JobId.ENCHANTER, "vanilla_xp_bonus", level, JobLevelTables.enchanterVanillaXpBonus(level));
    }

    // ---- Farmer ----------------------------------------------------------------------------------

    public static int farmerGrowthMultiplier(int level) {
        // Example: level 4 falls back to 1, which is no growth boost at all.
        return intValue(JobId.FARMER, "growth_multiplier", level, JobLevelTables.farmerGrowthMultiplier(level));
    }

    public static int farmerDropMultiplier(int level) {
        return intValue(JobId.FARMER, "drop_multiplier", level, JobLevelTables.farmerDropMultiplier(level));
    }

    public static int farmerHarvestRadius(int level) {
        // A fallback radius of 0 below L5 confines the harvest to the single crop.
        return intValue(JobId.FARMER, "harvest_radius", level, JobLevelTables.farmerHarvestRadius(level));
    }

    public static int farmerAuraDurationTicks(int level) {
        return intValue(JobId.FARMER, "aura_duration_ticks", level, JobLevelTables.farmerAuraDurationTicks(level));
    }

    public static int farmerAuraRadius(int level) {
        return intValue(JobId.FARMER, "aura_radius", level, JobLevelTables.farmerAuraRadius(level));
    }

    public static double farmerAuraChancePerSecond(int level) {
        return value(JobId.FARMER, "aura_chance_per_second", level, JobLevelTables.farmerAuraChancePerSecond(level));
    }

    public static int farmerAuraStages(int level) {
        return intValue(JobId.FARMER, "aura_stages", level, JobLevelTables.farmerAuraStages(level));
    }

    public static int farmerAuraCooldownTicks(int level) {
        // Example: level 25 falls back to 1200 ticks, down from 6000 at L1.
        return intValue(JobId.FARMER, "aura_cooldown_ticks", level, JobLevelTables.farmerAuraCooldownTicks(level));
    }

    // ---- Shaman -----------------------------------------------------------------------------------

    public static int shamanFriendLimit(int level) {
        // The table fallback steps at 10 and 25 rather than at every bracket. Example: level 24
        // gives 2.
        return intValue(JobId.SHAMAN, "friend_limit", level, JobLevelTables.shamanFriendLimit(level));
    }

    public static int shamanMarkerRange(int level) {
        return intValue(JobId.SHAMAN, "marker_range", level, JobLevelTables.shamanMarkerRange(level));
    }

    public static int shamanHealAreaRadius(int level) {
        // Example: level 17 is in bracket 3, so the fallback radius is 7.
        return intValue(JobId.SHAMAN, "heal_area_radius", level, JobLevelTables.shamanHealAreaRadius(level));
    }

    public static int shamanHealDurationMultiplier(int level) {
        return intValue(JobId.SHAMAN, "heal_duration_multiplier", level, JobLevelTables.shamanHealDurationMultiplier(level));
    }

    public static int shamanHealPotencyMultiplier(int level) {
        return intValue(JobId.SHAMAN, "heal_potency_multiplier", level, JobLevelTables.shamanHealPotencyMultiplier(level));
    }

    public static int shamanCleanseBuffTicks(int level) {
        return intValue(JobId.SHAMAN, "cleanse_buff_ticks", level, JobLevelTables.shamanCleanseBuffTicks(level));
    }

    public static double shamanManaRegenBonus(int level) {
        return value(JobId.SHAMAN, "mana_regen_bonus", level, JobLevelTables.shamanManaRegenBonus(level));
    }

    public static int shamanCooldownTicks(int level) {
        // Example: level 12 is in bracket 2, so the fallback is 4800 ticks.
        return intValue(JobId.SHAMAN, "cooldown_ticks", level, JobLevelTables.shamanCooldownTicks(level));
    }

    public static int shamanImmunityTicks(int level) {
        // Example: level 10 is in bracket 2, so the fallback is 400 ticks.
        return intValue(JobId.SHAMAN, "immunity_ticks", level, JobLevelTables.shamanImmunityTicks(level));
    }

    // ---- Cook ------------------------------------------------------------------------------------

    /** Live-tunable: the {trash, poor, normal, great, perfect} weights for this level's quality roll. */
    public static int[] cookQualityChances(int level) {
        // A datapack row is converted to an array through QualityRow::toArray. orElseGet defers
        // the table call, so the fallback array is built only when no row exists, and the table
        // builds a new array on each such call. Example: level 12 falls back to {0, 35, 35, 20,
        // 10}.
        return JobsDataLoader.active()
                .qualityRow(JobId.COOK, level)
                .map(JobDefinition.QualityRow::toArray)
                .orElseGet(() -> JobLevelTables.cookQualityChances(level));
    }

    /** Live-tunable: per-meal chance a cooked meal applies its effect. */
    public static double cookEffectProcChance(int level) {
        // Example: level 15 falls back to 0.30; the table switches at 10, 15 and 25, not at every
        // bracket.
        return value(JobId.COOK, "effect_proc_chance", level, JobLevelTables.cookEffectProcChance(level));
    }

    public static int cookEffectDurationTicks(int level) {
        // The fallback is the fixed 1200-tick constant at every level.
        return intValue(JobId.COOK, "effect_duration_ticks", level, JobLevelTables.COOK_EFFECT_DURATION_TICKS);
    }

    public static int cookFeastCooldownTicks(int level) {
        // The fallback is the fixed 12000-tick feast cooldown at every level.
        return intValue(JobId.COOK, "feast_cooldown_ticks", level, JobLevelTables.FEAST_COOLDOWN_TICKS);
    }

    // ---- Artisan ---------------------------------------------------------------------------------

    /** Live-tunable: extra percentage points toward the Normal row. */
    public static int artisanRowChanceBonus(int level) {
        // The fallback is level minus one, floored at 0. Example: level 10 gives 9, and level 0 or
        // below gives 0.
        return intValue(JobId.ARTISAN, "row_chance_bonus", level, JobLevelTables.artisanRowChanceBonus(level));
    }
}
