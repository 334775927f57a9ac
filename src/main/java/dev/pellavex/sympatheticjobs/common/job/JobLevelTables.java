package dev.pellavex.sympatheticjobs.common.job;

/**
 * The data tables of the job perk system. One place to read (and tune) every number a Level 1-25 job
 * grants, instead of scattering amplifiers across handlers.
 *
 * <p>Most perks scale by milestone "brackets" keyed off the level, stepping at {@code 5/10/15/20/25}.
 * Miner dig-speed uses a per-level curve instead. Datapack values resolved through {@link JobValues}
 * take precedence over the numbers here.
 */
public final class JobLevelTables {

    /** Per-unit XP rates and fixed effect numbers; JobValues falls back to them. */
    public static final double EXPLORER_XP_PER_BLOCK = 0.3;
    /**
     * One XP per three logs. 1.0 / 3.0 keeps the value a double, whereas 1 / 3 would be integer
     * division and give 0.
     */
    public static final double LUMBERJACK_XP_PER_LOG = 1.0 / 3.0;
    public static final double BREWER_XP_PER_BOTTLE = 8.0;
    public static final int NON_BREWER_SPEED_DIVISOR = 10;
    public static final int NON_BREWER_DURATION_DIVISOR = 3;
    public static final int ENCHANT_LEVEL_CAP = 255;
    public static final double FARMER_XP_PER_PLANT = 5.0;
    public static final double FARMER_XP_PER_HARVEST = 10.0;
    public static final double NON_FARMER_GROWTH_MULTIPLIER = 0.1;
    public static final double SHAMAN_XP_PER_HEAL_POINT = 1.0;
    public static final double SHAMAN_XP_PER_CLEANSE = 20.0;
    /**
     * 1200 ticks is 60 seconds at the game's 20 ticks per second, and FEAST_COOLDOWN_TICKS of
     * 12000 is 10 minutes.
     */
    public static final int COOK_EFFECT_DURATION_TICKS = 1200;
    public static final int BAD_TASTE_DURATION_TICKS = 1200;
    public static final int FEAST_AMOUNT_MULTIPLIER = 2;
    public static final int FEAST_DURATION_MULTIPLIER = 5;
    public static final int FEAST_COOLDOWN_TICKS = 12000;
    public static final double ARTISAN_OUTSIDER_NORMAL_CHANCE = 0.2;
    public static final double ARTISAN_NORMAL_CHANCE = 0.25;

    private JobLevelTables() {}

    /** 0 for level < 5, 1 for 5-9, 2 for 10-14, 3 for 15-19, 4 for 20-24, 5 for 25+. */
    public static int bracketIndex(int level) {
        // Checks run from the top bracket down, so the first match wins. Level 25 or higher gives
        // 5, and zero or negative levels give 0, so the index is always 0-5.
        if (level >= 25) return 5;
        if (level >= 20) return 4;
        if (level >= 15) return 3;
        if (level >= 10) return 2;
        if (level >= 5) return 1;
        return 0;
    }

    /** Picks the value for the level's bracket (see {@link #bracketIndex(int)}) from the six per-bracket values. */
    private static double at(int level, double... valueByBracket) {
        // Callers must pass six values, one per bracket, and any extra values are never read. With
        // fewer than six, a level whose bracket has no entry throws
        // ArrayIndexOutOfBoundsException. For example, level 12 is bracket 2, so the third value
        // is returned.
        return valueByBracket[bracketIndex(level)];
    }

    // ---- Miner -----------------------------------------------------------------------------------

    /** Drop-boost amplifier for ore breaks: 3 below L5, 4 at L5-19, 5 at L20+. */
    public static int minerDropMultiplier(int level) {
        // This does not follow the brackets: the step from 4 to 5 comes at L20, and the 10 and 15
        // milestones change nothing.
        if (level >= 20) return 5;
        return level >= 5 ? 4 : 3;
    }

    /** Mining-speed bonus on stone/ore; the level is clamped to 1-25. */
    public static double minerMiningSpeed(int level) {
        // Clamping makes level 0 or below read as L1 (0.25) and anything above 25 read as L25
        // (0.45 + 0.05 * 19 = 1.40), so the result always stays in 0.25-1.40.
        int clamped = Math.max(1, Math.min(25, level));
        if (clamped <= 4) return 0.25 + 0.05 * (clamped - 1); // L1-4: 25% -> 40%
        // L5 repeats the L4 value of 0.40, so the curve is flat for one level before it jumps to
        // 0.45 at L6.
        if (clamped == 5) return 0.40; // L5: 40%
        return 0.45 + 0.05 * (clamped - 6); // L6-25: 45% -> 140%
    }

    // ---- Fighter ---------------------------------------------------------------------------------

    public static double fighterMeleeDamage(int level) { return at(level, 0.05, 0.10, 0.10, 0.12, 0.12, 0.15); }

    public static double fighterAttackSpeed(int level) { return at(level, 0.05, 0.05, 0.08, 0.10, 0.10, 0.10); }

    public static double fighterMovementSpeed(int level) { return at(level, 0.05, 0.07, 0.07, 0.07, 0.07, 0.10); }

    /**
     * These are whole-number amounts, unlike the fractional damage and speed rows around them.
     */
    public static double fighterMaxHealth(int level) { return at(level, 12.0, 16.0, 18.0, 18.0, 20.0, 20.0); }

    public static double fighterArmor(int level) { return at(level, 10.0, 12.0, 14.0, 14.0, 16.0, 20.0); }

    public static double fighterToughness(int level) { return at(level, 4.0, 4.0, 6.0, 6.0, 8.0, 10.0); }

    /** Negative = slower water movement; the penalty grows with level. */
    public static double fighterSwimSpeed(int level) { return at(level, -0.05, -0.10, -0.15, -0.15, -0.20, -0.50); }

    // ---- Hunter ----------------------------------------------------------------------------------

    public static double hunterArrowDamage(int level) { return at(level, 0.05, 0.10, 0.10, 0.15, 0.20, 0.25); }

    /**
     * Flat 0.05 through L14; the first rise comes at L15, and the next only at L25.
     */
    public static double hunterDrawSpeed(int level) { return at(level, 0.05, 0.05, 0.05, 0.15, 0.15, 0.25); }

    /** % arrow-velocity boost; flat until L25. */
    public static double hunterArrowVelocity(int level) { return at(level, 0.05, 0.05, 0.05, 0.05, 0.05, 0.10); }

    public static double hunterMovementSpeed(int level) { return at(level, 0.05, 0.05, 0.10, 0.15, 0.15, 0.15); }

    public static double hunterStepHeight(int level) { return at(level, 1.0, 1.0, 2.0, 2.0, 4.0, 5.0); }

    /** Loot multiplier; the same at every level. */
    public static int hunterLootMultiplier() { return 5; }

    // ---- Explorer --------------------------------------------------------------------------------

    public static double explorerMovementSpeed(int level) { return at(level, 0.25, 0.35, 0.45, 0.55, 0.65, 0.75); }

    public static double explorerSwimSpeed(int level) { return at(level, 0.25, 0.35, 0.45, 0.55, 0.65, 0.75); }

    public static double explorerStepHeight(int level) { return at(level, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0); }

    /** 10 below L5 up to 35 at L25. */
    public static double explorerSafeFall(int level) { return at(level, 10.0, 15.0, 20.0, 25.0, 30.0, 35.0); }

    public static double explorerJumpHeight(int level) { return at(level, 0.25, 0.35, 0.45, 0.55, 0.65, 0.75); }

    public static double explorerLuck(int level) { return at(level, 2.0, 2.0, 3.0, 3.0, 4.0, 5.0); }

    // ---- Guardian --------------------------------------------------------------------------------

    public static double guardianMaxHealth(int level) { return at(level, 6.0, 8.0, 10.0, 10.0, 10.0, 12.0); }

    public static double guardianArmor(int level) { return at(level, 6.0, 8.0, 10.0, 10.0, 10.0, 12.0); }

    /** Resistance amplifier; 0 = Level I, raised to 1 at L20+. */
    public static int guardianResistanceAmplifier(int level) { return level >= 20 ? 1 : 0; }

    /** How many friends the Guardian may have at once: 1, or 2 at L20+. */
    public static int guardianFriendLimit(int level) { return level >= 20 ? 2 : 1; }

    /** How far the Guardian sees a friend's marker: 5k blocks below L5 up to 10k at Level 25. */
    public static int guardianMarkerRange(int level) { return (int) at(level, 5000.0, 6000.0, 7000.0, 8000.0, 9000.0, 10000.0); }

    /** Share of incoming damage the Guardian can take for a bonded friend: 15% at Level 1 up to 50% at Level 25. */
    public static double guardianRedirectFraction(int level) { return at(level, 0.15, 0.15, 0.15, 0.25, 0.35, 0.50); }

    /** How long the Master Shield holds a redirect window: 10 seconds (200 ticks) at Level 1 up to 25 s at Level 25. */
    public static int guardianRedirectDurationTicks(int level) { return (int) at(level, 200.0, 200.0, 200.0, 400.0, 400.0, 500.0); }

    /** Cooldown between shield redirects: 5 minutes (6000 ticks) at Level 1 down to 2 minutes (2400 ticks) at Level 25. */
    public static int guardianRedirectCooldownTicks(int level) { return (int) at(level, 6000.0, 6000.0, 4800.0, 4800.0, 3600.0, 2400.0); }

    // ---- Lumberjack ------------------------------------------------------------------------------

    /** Mining-speed bonus WHILE holding an axe on any block: 0.15 (15%) at Level 1 up to 1.15 (115%) at Level 25. */
    public static double lumberjackAxeMiningSpeed(int level) { return at(level, 0.15, 0.35, 0.55, 0.75, 0.95, 1.15); }

    /** Log / wood-block drop multiplier: 2× at Level 1 up to 7× at Level 25. */
    public static int lumberjackLogDropMultiplier(int level) { return (int) at(level, 2, 3, 4, 5, 6, 7); }

    /** Sapling growth multiplier: 2× at L1 up to 7× at L25. */
    public static int lumberjackSaplingGrowthMultiplier(int level) { return (int) at(level, 2, 3, 4, 5, 6, 7); }

    /** Bonus melee damage WHILE holding an axe: 15% L1 up to 55% L25. */
    public static double lumberjackAxeMeleeDamage(int level) { return at(level, 0.15, 0.20, 0.20, 0.30, 0.40, 0.55); }

    /** Attack-speed bonus WHILE holding an axe: a gentle 5% L1 up to 15% L25. */
    public static double lumberjackAxeAttackSpeed(int level) { return at(level, 0.05, 0.10, 0.10, 0.10, 0.10, 0.15); }

    // ---- Brewer ----------------------------------------------------------------------------------

    /** Brew-speed multiplier. */
    public static int brewerSpeedMultiplier(int level) { return (int) at(level, 2, 3, 4, 5, 6, 7); }

    /** Boost on each potion's own effect level. */
    public static int brewerEffectLevelMultiplier(int level) { return (int) at(level, 2, 2, 2, 3, 3, 4); }

    /** Boost on each potion's own effect duration. */
    public static int brewerDurationMultiplier(int level) { return (int) at(level, 2, 2, 3, 4, 4, 5); }

    // ---- Enchanter -------------------------------------------------------------------------------

    /** Bonus enchantment levels added to enchantment-table rolls (+1 below L10, +2 at L10, +3 at L20, +4 at L25). */
    public static int enchanterTableBonus(int level) { return (int) at(level, 1, 1, 2, 2, 3, 4); }

    /** Divisor on anvil level cost (higher divisor = cheaper anvils). */
    public static double enchanterAnvilDivisor(int level) { return at(level, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5); }

    /** Bonus on vanilla XP. */
    public static double enchanterVanillaXpBonus(int level) { return at(level, 0.5, 0.75, 1.0, 1.25, 1.5, 2.0); }

    // ---- Farmer ----------------------------------------------------------------------------------

    /** Crop growth multiplier: 1 below L5, 2 at L5-14, 3 from L15. */
    public static int farmerGrowthMultiplier(int level) { return (int) at(level, 1, 2, 2, 3, 3, 3); }

    /** Multiplier on crop drops: 2x below L10, 3x at L10, 4x at L20, 5x at L25. */
    public static int farmerDropMultiplier(int level) { return (int) at(level, 2, 2, 3, 3, 4, 5); }

    /** Harvest radius: 0 below L5, up to 3 at L25. */
    public static int farmerHarvestRadius(int level) { return (int) at(level, 0, 1, 1, 2, 2, 3); }

    /** Aura duration: 10 s, 20 s from L20. */
    public static int farmerAuraDurationTicks(int level) { return (int) at(level, 200, 200, 200, 200, 400, 400); }

    /** Aura radius: 10 blocks, 20 at L25. */
    public static int farmerAuraRadius(int level) { return (int) at(level, 10, 10, 10, 10, 10, 20); }

    /** Aura growth chance per second. */
    public static double farmerAuraChancePerSecond(int level) { return at(level, 0.1, 0.1, 0.1, 0.2, 0.3, 0.3); }

    /** Aura stages: 1 below L20, 2 at L20, 3 at L25. */
    public static int farmerAuraStages(int level) { return (int) at(level, 1, 1, 1, 1, 2, 3); }

    /** Aura cooldown: 5 min at L1 down to 1 min. */
    public static int farmerAuraCooldownTicks(int level) { return (int) at(level, 6000, 4800, 3600, 3600, 2400, 1200); }

    // ---- Shaman ----------------------------------------------------------------------------------

    /** How many distinct friends the Shaman may have for this level: 1 until L10, 2 at L10, 3 at L25. */
    public static int shamanFriendLimit(int level) {
        // The thresholds here are L10 and L25, not the bracket steps, so L5-9 still allows one
        // friend and L20-24 still allows two.
        if (level >= 25) return 3;
        return level >= 10 ? 2 : 1;
    }

    /** The Shaman's marker range: 5k blocks below L5 up to 10k at L25. */
    public static int shamanMarkerRange(int level) { return (int) at(level, 5000.0, 6000.0, 7000.0, 8000.0, 9000.0, 10000.0); }

    /** Radius of the healing area: 4 blocks below L5, one more per bracket up to 9 at L25. */
    public static int shamanHealAreaRadius(int level) { return (int) at(level, 4, 5, 6, 7, 8, 9); }

    /** Duration multiplier for heals. */
    public static int shamanHealDurationMultiplier(int level) { return (int) at(level, 2, 2, 3, 3, 3, 3); }

    /** Potency multiplier for heals. */
    public static int shamanHealPotencyMultiplier(int level) { return (int) at(level, 2, 2, 2, 2, 2, 3); }

    /** How long the cleanse buff runs: 10 s, 15 s at L25. */
    public static int shamanCleanseBuffTicks(int level) { return (int) at(level, 200, 200, 200, 200, 200, 300); }

    /** Mana regen bonus. */
    public static double shamanManaRegenBonus(int level) { return at(level, 0.5, 0.5, 0.5, 0.5, 0.75, 1.0); }

    /** Cooldown after one cleansing totem is spent before another may ignite. */
    public static int shamanCooldownTicks(int level) { return (int) at(level, 6000, 4800, 4800, 3600, 3600, 2400); }

    /** Immunity duration in ticks. */
    public static int shamanImmunityTicks(int level) { return (int) at(level, 200, 300, 400, 400, 400, 500); }

    // ---- Cook ------------------------------------------------------------------------------------
    //
    // Each row is { trash, poor, normal, great, perfect } weights out of 100; a single roll lands in
    // exactly one bucket.

    public static int[] cookQualityChances(int level) {
        // Each row sums to 100; for example, bracket 0 is 20+35+25+10+10. Keep that true when
        // tuning. A new array is built on every call, so a caller may modify it without affecting
        // later results.
        return switch (bracketIndex(level)) {
            case 0 -> new int[] { 20, 35, 25, 10, 10 };
            case 1 -> new int[] { 10, 35, 35, 10, 10 };
            case 2 -> new int[] { 0, 35, 35, 20, 10 };
            case 3 -> new int[] { 0, 25, 35, 25, 15 };
            case 4 -> new int[] { 0, 15, 35, 35, 15 };
            // The default branch covers bracket 5 (L25 and above), because bracketIndex never
            // returns anything past 5.
            default -> new int[] { 0, 5, 35, 35, 25 };
        };
    }

    /** Chance a cooked meal applies its effect. */
    public static double cookEffectProcChance(int level) {
        // This does not follow the brackets: L5-9 stays at 10%, and 30% starts at L15 rather than
        // L20.
        if (level >= 25) return 0.40;
        if (level >= 15) return 0.30;
        return level >= 10 ? 0.20 : 0.10; // 10% at L1/5, 20% at L10
    }

    // ---- Artisan ---------------------------------------------------------------------------------

    /** Extra percentage points toward the Normal row: 0 at L1 up to +24 at L25. */
    public static int artisanRowChanceBonus(int level) { return Math.max(0, level - 1); }
}
