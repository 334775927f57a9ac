/*
 * Declares the built-in Artisan pools as fixed lists of rows and maps each item category to a bad
 * pool id and a good pool id. Category.pool asks ArtisanPoolDataLoader for an active override
 * under the matching id and falls back to the constant here. The roll engine gives every row its
 * own chance: baseChance plus a level bonus for good pools, clamped to 0 to 100. When no row
 * lands, it takes one uniformly random row, so a pool's chances need not add up to 100. Row.rowId
 * supplies the key that the loader checks for duplicates and the engine puts into each grant's
 * source id.
 */
package dev.pellavex.sympatheticjobs.common.jobs.artisan;

import dev.fatsanfatih.sympatheticattributes.api.item.ActivationLocation;

import java.util.List;

/**
 * Built-in Artisan pools, one bad and one good pool per item category. Data packs may override them by id.
 */
public final class ArtisanPools {
    /**
     * Namespace that row() gives every built-in attribute.
     */
    private static final String SA = "sympathetic_attributes";

    /** One possible independent grant. chance is stored, not an exclusive segment size. */
    public record Row(int baseChance, String attributeNamespace, String attributePath, double amount,
                      ActivationLocation activation) {
        /**
         * Joins the path, n or p for the sign, the magnitude in thousandths, and the activation's
         * serialized name with ':' turned into '_'. For example, reach at -0.25 gives
         * "reach_n250_" followed by that name. A zero amount gives "p0". The engine puts the key
         * into a resource location path, where ':' is not allowed.
         */
        public String rowId() {
            return attributePath + "_" + (amount < 0.0D ? "n" : "p") + Math.round(Math.abs(amount) * 1_000.0D)
                    + "_" + activation.getSerializedName().replace(':', '_');
        }
    }

    /**
     * The rows keep their declared order, which the fallback pick indexes into. For loaded pools,
     * good is set from the "good_" id prefix.
     */
    public record Pool(String id, boolean good, List<Row> rows) {}

    /**
     * Shorthand that fixes the namespace to SA, so built-in rows differ only by path, amount and
     * activation.
     */
    private static Row row(int chance, String path, double amount, ActivationLocation activation) {
        return new Row(chance, SA, path, amount, activation);
    }

    // =========================================================================
    // BAD
    // =========================================================================

    public static final Pool BAD_MELEE = new Pool("bad_melee", false, List.of(
            row(20, "attack_damage_bonus", -0.15, ActivationLocation.MAINHAND),
            row(20, "attack_speed_percent", -0.15, ActivationLocation.MAINHAND),
            row(20, "max_health_flat", -4.0, ActivationLocation.ANY_HAND),
            row(20, "experience_gained", -0.15, ActivationLocation.HOTBAR),
            row(20, "movement_speed_bonus", -0.15, ActivationLocation.ANY_HAND),
            row(20, "reach", -0.15, ActivationLocation.ANY_HAND),
            row(10, "max_health_flat", -8.0, ActivationLocation.ANY_HAND),
            row(10, "attack_damage_bonus", -0.25, ActivationLocation.MAINHAND),
            row(5, "movement_speed_bonus", -0.50, ActivationLocation.ANY_HAND),
            row(5, "max_health_flat", -16.0, ActivationLocation.ANY_HAND),
            row(5, "attack_damage_bonus", -0.60, ActivationLocation.MAINHAND),
            row(5, "attack_speed_percent", -0.55, ActivationLocation.MAINHAND)));

    /**
     * The bad pools roll with no level bonus, so these chances apply as written. They add up to
     * 150, which is 1.5 landed rows on average. No row lands in about 17% of rolls, and then one
     * of the nine is chosen at random.
     */
    public static final Pool BAD_TOOL = new Pool("bad_tool", false, List.of(
            row(40, "mining_speed", -0.10, ActivationLocation.MAINHAND),
            row(40, "experience_gained", -0.10, ActivationLocation.HOTBAR),
            row(10, "mining_speed", -0.50, ActivationLocation.MAINHAND),
            row(10, "experience_gained", -0.50, ActivationLocation.HOTBAR),
            row(20, "reach", -0.15, ActivationLocation.ANY_HAND),
            row(10, "reach", -0.25, ActivationLocation.ANY_HAND),
            row(5, "reach", -0.50, ActivationLocation.ANY_HAND),
            row(10, "max_health_flat", -6.0, ActivationLocation.ANY_HAND),
            row(5, "max_health_flat", -12.0, ActivationLocation.ANY_HAND)));

    /**
     * Ten rows at 20 each give two landed rows on average. No row lands in about 11% of rolls (0.8
     * to the tenth power). Every row here uses ARMOR_ANY.
     */
    public static final Pool BAD_ARMOR = new Pool("bad_armor", false, List.of(
            row(20, "armor_percent", -0.15, ActivationLocation.ARMOR_ANY),
            row(20, "armor_toughness_percent", -0.15, ActivationLocation.ARMOR_ANY),
            row(20, "movement_speed_bonus", -0.15, ActivationLocation.ARMOR_ANY),
            row(20, "experience_gained", -0.15, ActivationLocation.ARMOR_ANY),
            row(20, "healing_received", -0.15, ActivationLocation.ARMOR_ANY),
            row(20, "hunger_efficiency", -0.15, ActivationLocation.ARMOR_ANY),
            row(20, "mining_speed", -0.15, ActivationLocation.ARMOR_ANY),
            row(20, "thickness", 0.5, ActivationLocation.ARMOR_ANY),
            row(20, "attack_speed_percent", -0.15, ActivationLocation.ARMOR_ANY),
            row(20, "reach", -0.15, ActivationLocation.ARMOR_ANY)));

    /**
     * The chances add up to 106, so the 1% max_health_flat row seldom lands on its own. It can
     * still come from the fallback pick, which happens in about 31% of rolls.
     */
    public static final Pool BAD_PROJECTILE = new Pool("bad_projectile", false, List.of(
            row(20, "draw_speed", -0.15, ActivationLocation.MAINHAND),
            row(20, "arrow_damage", -0.15, ActivationLocation.MAINHAND),
            row(20, "arrow_velocity", -0.15, ActivationLocation.MAINHAND),
            row(20, "magic_projectile_damage", -0.15, ActivationLocation.MAINHAND),
            row(10, "movement_speed_bonus", -0.15, ActivationLocation.ANY_HAND),
            row(5, "draw_speed", -0.35, ActivationLocation.MAINHAND),
            row(5, "arrow_damage", -0.35, ActivationLocation.MAINHAND),
            row(5, "arrow_velocity", -0.35, ActivationLocation.MAINHAND),
            row(1, "max_health_flat", -18.0, ActivationLocation.ANY_HAND)));

    // =========================================================================
    // GOOD
    // =========================================================================

    public static final Pool GOOD_MELEE = new Pool("good_melee", true, List.of(
            // common
            row(15, "attack_damage_bonus", 0.15, ActivationLocation.MAINHAND),
            row(15, "attack_speed_percent", 0.15, ActivationLocation.MAINHAND),
            row(15, "max_health_flat", 4.0, ActivationLocation.ANY_HAND),
            row(15, "experience_gained", 0.15, ActivationLocation.HOTBAR),
            row(15, "movement_speed_bonus", 0.15, ActivationLocation.ANY_HAND),
            row(15, "reach", 0.15, ActivationLocation.ANY_HAND),
            row(5, "max_health_flat", 8.0, ActivationLocation.ANY_HAND),
            row(5, "attack_damage_bonus", 0.25, ActivationLocation.MAINHAND),
            row(5, "armor_pierce", 0.10, ActivationLocation.MAINHAND),
            row(5, "armor_shred", 0.10, ActivationLocation.MAINHAND),
            row(5, "critical_chance", 0.10, ActivationLocation.MAINHAND),
            row(5, "fire_damage", 0.15, ActivationLocation.ANY_HAND),
            row(5, "cold_damage", 0.15, ActivationLocation.ANY_HAND),
            row(5, "life_steal", 0.10, ActivationLocation.ANY_HAND),
            // rare
            row(1, "movement_speed_bonus", 0.50, ActivationLocation.ANY_HAND),
            row(1, "max_health_flat", 16.0, ActivationLocation.ANY_HAND),
            row(1, "attack_damage_bonus", 0.60, ActivationLocation.MAINHAND),
            row(1, "attack_speed_percent", 0.55, ActivationLocation.MAINHAND),
            row(1, "critical_damage", 0.50, ActivationLocation.MAINHAND),
            row(1, "execution_limit", 0.05, ActivationLocation.MAINHAND),
            row(1, "life_steal", 0.25, ActivationLocation.ANY_HAND),
            row(1, "reach", 1.00, ActivationLocation.ANY_HAND)));

    /**
     * Good pools add the level bonus to each row before clamping. For example, a bonus of 10 lifts
     * the 25 rows to 35 and the 1 rows to 11, and a bonus of 80 would cap the 25 rows at 100.
     */
    public static final Pool GOOD_TOOL = new Pool("good_tool", true, List.of(
            row(25, "mining_speed", 0.10, ActivationLocation.MAINHAND),
            row(25, "experience_gained", 0.10, ActivationLocation.HOTBAR),
            row(5, "mining_speed", 0.50, ActivationLocation.MAINHAND),
            row(5, "experience_gained", 0.50, ActivationLocation.HOTBAR),
            row(10, "reach", 0.15, ActivationLocation.ANY_HAND),
            row(5, "reach", 0.25, ActivationLocation.ANY_HAND),
            row(1, "reach", 0.50, ActivationLocation.ANY_HAND),
            row(5, "max_health_flat", 6.0, ActivationLocation.ANY_HAND),
            row(1, "max_health_flat", 12.0, ActivationLocation.ANY_HAND),
            row(1, "mining_speed", 1.00, ActivationLocation.MAINHAND)));

    /**
     * The same attribute at several amounts stays distinct through rowId: armor_percent at 0.15,
     * 0.25 and 0.50 gives p150, p250 and p500. That lets all three pass the duplicate check and
     * land together.
     */
    public static final Pool GOOD_ARMOR = new Pool("good_armor", true, List.of(
            row(15, "armor_percent", 0.15, ActivationLocation.ARMOR_ANY),
            row(15, "armor_toughness_percent", 0.15, ActivationLocation.ARMOR_ANY),
            row(15, "movement_speed_bonus", 0.15, ActivationLocation.ARMOR_ANY),
            row(15, "experience_gained", 0.15, ActivationLocation.ARMOR_ANY),
            row(15, "healing_received", 0.15, ActivationLocation.ARMOR_ANY),
            row(15, "hunger_efficiency", 0.15, ActivationLocation.ARMOR_ANY),
            row(15, "mining_speed", 0.15, ActivationLocation.ARMOR_ANY),
            row(15, "thickness", 0.5, ActivationLocation.ARMOR_ANY),
            row(15, "attack_speed_percent", 0.15, ActivationLocation.ARMOR_ANY),
            row(15, "reach", 0.15, ActivationLocation.ARMOR_ANY),
            row(5, "armor_percent", 0.25, ActivationLocation.ARMOR_ANY),
            row(5, "armor_toughness_percent", 0.25, ActivationLocation.ARMOR_ANY),
            row(1, "armor_percent", 0.50, ActivationLocation.ARMOR_ANY),
            row(1, "movement_speed_bonus", 0.25, ActivationLocation.ARMOR_ANY),
            row(1, "max_health_flat", 12.0, ActivationLocation.ARMOR_ANY)));

    /**
     * At a level bonus of 0, no row lands in about 48% of rolls (0.85 to the fourth power times
     * 0.95 times 0.99 to the fourth power). Each landed row is added as its own grant.
     */
    public static final Pool GOOD_PROJECTILE = new Pool("good_projectile", true, List.of(
            row(15, "draw_speed", 0.15, ActivationLocation.MAINHAND),
            row(15, "arrow_damage", 0.15, ActivationLocation.MAINHAND),
            row(15, "arrow_velocity", 0.15, ActivationLocation.MAINHAND),
            row(15, "magic_projectile_damage", 0.15, ActivationLocation.MAINHAND),
            row(5, "movement_speed_bonus", 0.15, ActivationLocation.ANY_HAND),
            row(1, "draw_speed", 0.35, ActivationLocation.MAINHAND),
            row(1, "arrow_damage", 0.35, ActivationLocation.MAINHAND),
            row(1, "arrow_velocity", 0.35, ActivationLocation.MAINHAND),
            row(1, "max_health_flat", 18.0, ActivationLocation.ANY_HAND)));

    /**
     * The class only holds constants and is never instantiated.
     */
    private ArtisanPools() { }

    /** Item categories, each with a bad and a good pool that data packs may override by id. */
    public enum Category {
        /**
         * These ids must match the loader's IDS exactly; an id missing there would never find an
         * override and would always use the built-in pool.
         */
        MELEE("bad_melee", "good_melee", BAD_MELEE, GOOD_MELEE),
        TOOL("bad_tool", "good_tool", BAD_TOOL, GOOD_TOOL),
        ARMOR("bad_armor", "good_armor", BAD_ARMOR, GOOD_ARMOR),
        PROJECTILE("bad_projectile", "good_projectile", BAD_PROJECTILE, GOOD_PROJECTILE);

        /**
         * Keys looked up in the loader's active snapshot.
         */
        private final String badId;
        private final String goodId;
        /**
         * Built-in pools returned when no override is active for the matching id.
         */
        private final Pool bad;
        private final Pool good;

        Category(String badId, String goodId, Pool bad, Pool good) {
            this.badId = badId;
            this.goodId = goodId;
            this.bad = bad;
            this.good = good;
        }

        /**
         * Resolves on every call rather than caching, so an accepted reload takes effect on the
         * next roll. If a reload is rejected, rolls keep using the earlier overrides.
         */
        public Pool pool(boolean good) {
            return good ? ArtisanPoolDataLoader.resolve(goodId, this.good)
                    : ArtisanPoolDataLoader.resolve(badId, bad);
        }
    }
}
