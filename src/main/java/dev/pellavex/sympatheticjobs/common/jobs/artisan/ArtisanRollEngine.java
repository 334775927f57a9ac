package dev.pellavex.sympatheticjobs.common.jobs.artisan;

import dev.pellavex.sympatheticjobs.common.compat.CompatRegistry;
import dev.pellavex.sympatheticjobs.common.compat.WeaponClassifier;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.item.ItemAttributeGrant;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Artisan roll engine. Each eligible stack is rolled once and receives namespaced grants through the public API.
 * Normal rolls write only the sentinel and grant nothing.
 */
public final class ArtisanRollEngine {
    /**
     * Fixed marker meaning "rolled, nothing granted". Because the component is present, the stack
     * is never rolled again.
     */
    public static final UUID NORMAL_ROLL_ID = UUID.fromString("00000000-0000-0000-0000-00000000a471");

    private ArtisanRollEngine() { }

    /**
     * Roll {@code stack} once. Returns true if it received Artisan grants. A normal roll marks the stack with
     * {@link #NORMAL_ROLL_ID} and returns false; a stack without a category is left untouched. Artisans roll the
     * good pools with a level-based row bonus, everyone else the bad pools.
     */
    public static boolean roll(ItemStack stack, int artisanLevel, boolean isArtisan, RandomSource random) {
        // Any marker, whether normal or a real roll id, means this stack was already rolled once.
        if (stack.isEmpty() || stack.has(JobsDataComponents.ARTISAN_ROLL.get())) return false;
        Set<ArtisanPools.Category> categories = categoriesOf(stack);
        if (categories.isEmpty()) return false;
        // When the API is not ready, the stack is marked normal permanently and will never receive
        // grants later.
        if (!SympatheticAttributesApi.isReady()) {
            stack.set(JobsDataComponents.ARTISAN_ROLL.get(), NORMAL_ROLL_ID);
            return false;
        }
        // Chance of a normal roll: 25% for an Artisan, 20% for anyone else.
        double normalChance = isArtisan ? JobLevelTables.ARTISAN_NORMAL_CHANCE : JobLevelTables.ARTISAN_OUTSIDER_NORMAL_CHANCE;
        if (random.nextDouble() < normalChance) {
            stack.set(JobsDataComponents.ARTISAN_ROLL.get(), NORMAL_ROLL_ID);
            return false;
        }
        boolean good = isArtisan;
        UUID rollId = UUID.randomUUID();
        // Set before any grant is written. Every grant from this roll carries the same roll id in
        // its source.
        stack.set(JobsDataComponents.ARTISAN_ROLL.get(), rollId);
        boolean wroteAny = false;
        for (ArtisanPools.Category category : categories) {
            // Uses |= rather than ||= so every category is still rolled after one has written.
            wroteAny |= rollPool(stack, category.pool(good), rollId, artisanLevel, good, random);
        }
        // If no grant was written, the roll id is swapped for the normal marker so it is not left
        // on a stack without grants.
        if (!wroteAny) stack.set(JobsDataComponents.ARTISAN_ROLL.get(), NORMAL_ROLL_ID);
        return wroteAny;
    }

    private static boolean rollPool(ItemStack stack, ArtisanPools.Pool pool, UUID rollId, int artisanLevel,
                                    boolean good, RandomSource random) {
        int levelBonus = good ? JobValues.artisanRowChanceBonus(artisanLevel) : 0;
        List<ArtisanPools.Row> landed = selectRows(pool, levelBonus, random);
        boolean wrote = false;
        for (ArtisanPools.Row row : landed) wrote |= writeGrant(stack, pool, row, rollId);
        return wrote;
    }

    /**
     * Each row rolls independently; if none lands, one random row is taken. The validated importer guarantees at
     * least one row exists.
     */
    static List<ArtisanPools.Row> selectRows(ArtisanPools.Pool pool, int levelBonus, RandomSource random) {
        List<ArtisanPools.Row> landed = new ArrayList<>();
        for (ArtisanPools.Row row : pool.rows()) {
            // Clamped to 0..100. For example, a base of 5 with a bonus of 10 gives 15; a base of
            // 95 with a bonus of 10 gives 100 and always lands.
            int chance = Math.min(100, Math.max(0, row.baseChance() + levelBonus));
            if (random.nextInt(100) < chance) landed.add(row);
        }
        // Requires a non-empty pool. The fallback row is picked uniformly, so a 1% row is as
        // likely here as a 25% row.
        if (landed.isEmpty()) landed.add(pool.rows().get(random.nextInt(pool.rows().size())));
        return List.copyOf(landed);
    }

    private static boolean writeGrant(ItemStack stack, ArtisanPools.Pool pool,
                                      ArtisanPools.Row row, UUID rollId) {
        // Example path: artisan/<rollId>/good_tool/reach_p150_<activation>. The pool id keeps rows
        // with the same rowId apart when an item belongs to two categories.
        ResourceLocation source = ResourceLocation.fromNamespaceAndPath(
                "sympatheticjobs", "artisan/" + rollId + "/" + pool.id() + "/" + row.rowId());
        ItemAttributeGrant grant = ItemAttributeGrant.of(source,
                ResourceLocation.fromNamespaceAndPath(row.attributeNamespace(), row.attributePath()),
                row.amount(), ModifierOpType.ADD_VALUE, row.activation());
        return SympatheticAttributesApi.items().upsert(stack, grant);
    }

    /** Categories of the stack per the active weapon classifier; an item may belong to several. */
    public static Set<ArtisanPools.Category> categoriesOf(ItemStack stack) {
        WeaponClassifier classifier = CompatRegistry.weapons();
        // EnumSet iterates in declaration order, so pools are always rolled MELEE, TOOL, ARMOR,
        // then PROJECTILE. That order fixes the sequence of random draws.
        Set<ArtisanPools.Category> out = EnumSet.noneOf(ArtisanPools.Category.class);
        if (classifier.isMelee(stack)) out.add(ArtisanPools.Category.MELEE);
        if (classifier.isTool(stack)) out.add(ArtisanPools.Category.TOOL);
        if (classifier.isArmor(stack)) out.add(ArtisanPools.Category.ARMOR);
        if (classifier.isProjectileWeapon(stack)) out.add(ArtisanPools.Category.PROJECTILE);
        return out;
    }
}
