/*
 * Defines the four built-in Cook pools, each an ordered list of attribute rows with amounts.
 * Lookup by pool name consults data-pack overrides, and rows can be filtered by the id strings
 * stored on food. Each row gets a distinct grant source id. The row id format, namespace:path, is
 * the key shared between the rolled food data and rowsById.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Built-in Cook effect pools, keyed by Cook pool name. */
public final class CookEffectPools {
    private static final String SA = "sympathetic_attributes";
    private static final String JOBS = "sympatheticjobs";

    /**
     * amount is applied with the attribute's recommended operation. noAmountStack makes the row
     * yield to any other active grant or raised value on its attribute.
     */
    public record Row(String attributeNamespace, String attributePath, double amount, boolean noAmountStack) {
        /**
         * This string form must match the ids stored on food by rollEffectRows, or rowsById will
         * drop the row.
         */
        public String id() { return attributeNamespace + ':' + attributePath; }
        public ResourceLocation attributeId() { return ResourceLocation.fromNamespaceAndPath(attributeNamespace, attributePath); }
    }

    public record Pool(String id, List<Row> rows) {}

    public static final Pool MEAT = new Pool("meat", List.of(
            new Row(SA, "max_health_flat", 4, false),
            new Row(SA, "attack_damage_bonus", 0.15, false),
            new Row(SA, "arrow_velocity", 0.05, false),
            new Row(SA, "movement_speed_bonus", 0.05, false)));

    public static final Pool VEGETABLE = new Pool("vegetable", List.of(
            new Row(SA, "movement_speed_bonus", 0.10, false),
            new Row(SA, "hunger_efficiency", 0.10, false),
            new Row(SA, "healing_received", 0.10, false)));

    public static final Pool FISH = new Pool("fish", List.of(
            new Row(SA, "swim_speed", 0.10, false),
            new Row(SA, "luck_flat", 1, true),
            new Row(SA, "arrow_damage", 0.15, false),
            new Row(SA, "magic_projectile_damage", 0.25, false)));

    public static final Pool DESSERT = new Pool("dessert", List.of(
            new Row(SA, "experience_gained", 0.15, false),
            new Row(SA, "attack_speed_percent", 0.10, false),
            new Row(SA, "mana_regeneration_bonus", 0.10, false),
            new Row(JOBS, "cooldown_reduction", 0.10, false)));

    /** Built-in pools; data packs may replace a pool's rows through CookPoolDataLoader. */
    public static final List<Pool> BY_PRECEDENCE = List.of(DESSERT, FISH, MEAT, VEGETABLE);

    private CookEffectPools() {}

    /**
     * Lookup is case-insensitive, so "Meat" finds the meat pool. A pool must exist among the
     * built-ins before an override can replace its rows, so data packs cannot add new pool ids.
     */
    public static Optional<Pool> byId(String id) {
        if (id == null) return Optional.empty();
        String normalized = id.toLowerCase(Locale.ROOT);
        return BY_PRECEDENCE.stream()
                .filter(pool -> pool.id().equals(normalized))
                .map(pool -> CookPoolDataLoader.resolve(normalized, pool))
                .findFirst();
    }

    public static List<Row> rowsById(Pool pool, List<String> rowIds) {
        // Null or empty means every row; the returned list is the pool's own list.
        if (rowIds == null || rowIds.isEmpty()) return pool.rows();
        // Set.copyOf tolerates repeated ids but throws on a null element. Ids matching no row are
        // ignored, and the result keeps the pool's order.
        Set<String> selected = Set.copyOf(rowIds);
        return pool.rows().stream().filter(row -> selected.contains(row.id())).toList();
    }

    /** Each row gets its own stable grant source within its pool. */
    public static ResourceLocation grantSource(Pool pool, Row row) {
        // For example, the meat pool's max_health_flat row becomes
        // sympatheticjobs:cook/meat/max_health_flat.
        return ResourceLocation.fromNamespaceAndPath(JOBS, "cook/" + pool.id() + '/' + row.attributePath());
    }
}
