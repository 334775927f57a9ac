/*
 * Picks a deterministic Artisan XP value per crafted unit through an ordered fallback chain. The
 * chain checks an exact data override for the result, then the result's tool tier, then a vanilla
 * item-name prefix, then the best-valued ingredient in the crafting container. Each step returns
 * only a positive value, so 0 passes control to the next step. Tier and raw-material lookups let
 * the data loader replace the built-in constants, but prefix matches always use the constants.
 */
package dev.pellavex.sympatheticjobs.common.jobs.artisan;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;

/** Deterministic material value derived from tool tier, vanilla item path, or recipe inputs. */
public final class ArtisanMaterials {
    public static final double WOOD = 0.1D;
    public static final double STONE = 0.2D;
    public static final double COPPER = 0.5D;
    public static final double IRON = 1.0D;
    public static final double GOLD = 2.0D;
    public static final double SILVER = 30.0D;
    public static final double DIAMOND = 50.0D;
    public static final double NETHERITE = 100.0D;

    /**
     * Entries are checked in insertion order and the first prefix that matches wins.
     */
    private static final Map<String, Double> BY_PREFIX = new LinkedHashMap<>();

    static {
        BY_PREFIX.put("netherite_", NETHERITE);
        BY_PREFIX.put("diamond_", DIAMOND);
        BY_PREFIX.put("golden_", GOLD);
        BY_PREFIX.put("gold_", GOLD);
        BY_PREFIX.put("chainmail_", IRON);
        BY_PREFIX.put("iron_", IRON);
        BY_PREFIX.put("copper_", COPPER);
        BY_PREFIX.put("stone_", STONE);
        BY_PREFIX.put("wooden_", WOOD);
        BY_PREFIX.put("leather_", WOOD);
        BY_PREFIX.put("silver_", SILVER);
    }

    private ArtisanMaterials() {}

    /** Exact override, then tier, then vanilla path prefix, then highest recipe-ingredient material. */
    public static double xpPerUnit(ItemStack result, Container inventory) {
        // An exact override of 0 is treated like no override. For example, diamond_sword has no
        // entry, so its DIAMOND tier gives 50 unless the tier is overridden.
        double exact = ArtisanMaterialDataLoader.exact(BuiltInRegistries.ITEM.getKey(result.getItem())).orElse(0.0D);
        if (exact > 0.0D) return exact;
        double byTier = fromTier(result);
        if (byTier > 0.0D) return byTier;
        double byPath = fromPrefix(result);
        if (byPath > 0.0D) return byPath;
        return fromIngredients(inventory);
    }

    private static double fromTier(ItemStack stack) {
        // Only TieredItem results have a tier. Any tier not listed below yields 0 and falls
        // through to the prefix step.
        if (!(stack.getItem() instanceof TieredItem tiered)) return 0.0D;
        Tier tier = tiered.getTier();
        if (tier == Tiers.NETHERITE) return ArtisanMaterialDataLoader.tier("netherite", NETHERITE);
        if (tier == Tiers.DIAMOND) return ArtisanMaterialDataLoader.tier("diamond", DIAMOND);
        if (tier == Tiers.GOLD) return ArtisanMaterialDataLoader.tier("gold", GOLD);
        if (tier == Tiers.IRON) return ArtisanMaterialDataLoader.tier("iron", IRON);
        if (tier == Tiers.STONE) return ArtisanMaterialDataLoader.tier("stone", STONE);
        if (tier == Tiers.WOOD) return ArtisanMaterialDataLoader.tier("wood", WOOD);
        return 0.0D;
    }

    private static double fromPrefix(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Prefixes apply only to minecraft ids, so a modded iron_ item gets nothing here.
        if (!"minecraft".equals(id.getNamespace())) return 0.0D;
        String path = id.getPath();
        for (Map.Entry<String, Double> entry : BY_PREFIX.entrySet()) {
            if (path.startsWith(entry.getKey())) return entry.getValue();
        }
        return 0.0D;
    }

    /**
     * The result is the single highest ingredient value, not a sum. A grid with an iron_ingot and
     * a diamond scores 50.
     */
    private static double fromIngredients(Container inventory) {
        if (inventory == null) return 0.0D;
        double best = 0.0D;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack ingredient = inventory.getItem(slot);
            if (ingredient.isEmpty()) continue;
            // Ingredients are checked by prefix too, so iron_block scores 1.0 even though it is
            // not listed as a raw material.
            best = Math.max(best, fromPrefix(ingredient));
            best = Math.max(best, fromRawMaterial(ingredient));
        }
        return best;
    }

    private static double fromRawMaterial(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Exact overrides apply to ingredients from any namespace before the vanilla raw-material
        // names are checked.
        double exact = ArtisanMaterialDataLoader.exact(id).orElse(0.0D);
        if (exact > 0.0D) return exact;
        if (!"minecraft".equals(id.getNamespace())) return 0.0D;
        return switch (id.getPath()) {
            case "netherite_ingot", "netherite_scrap" -> ArtisanMaterialDataLoader.tier("netherite", NETHERITE);
            case "diamond" -> ArtisanMaterialDataLoader.tier("diamond", DIAMOND);
            case "gold_ingot" -> ArtisanMaterialDataLoader.tier("gold", GOLD);
            case "iron_ingot" -> ArtisanMaterialDataLoader.tier("iron", IRON);
            case "copper_ingot" -> ArtisanMaterialDataLoader.tier("copper", COPPER);
            default -> 0.0D;
        };
    }
}
