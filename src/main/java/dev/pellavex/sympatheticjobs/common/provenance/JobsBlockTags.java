/*
 * Builds the tag keys the jobs test blocks, items and entity types against. Each job key goes
 * through create, which puts a job/name path under the sympatheticjobs namespace, while the two
 * ore keys point at the shared c and forge namespaces instead. TRACKED_TAGS gathers the block tags
 * whose placed blocks must be told apart from naturally generated ones.
 */
package dev.pellavex.sympatheticjobs.common.provenance;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The block, item and entity-type tags the jobs read, in the {@code sympatheticjobs:<job>/<name>} form. */
public final class JobsBlockTags {
    /**
     * A key is only a name: which blocks belong to it comes from the data-pack tag files loaded at
     * reload, so a key with no tag file matches nothing.
     */
    public static final TagKey<Block> MINER_XP_ELIGIBLE = block("miner/xp_eligible");
    public static final TagKey<Block> MINER_DROP_ELIGIBLE = block("miner/drop_eligible");
    public static final TagKey<Block> MINER_BLACKLIST = block("miner/blacklist");
    public static final TagKey<Block> TIER_COMMON = block("miner/tier_common");
    public static final TagKey<Block> TIER_LOW = block("miner/tier_low");
    public static final TagKey<Block> TIER_MID = block("miner/tier_mid");
    public static final TagKey<Block> TIER_HIGH = block("miner/tier_high");
    public static final TagKey<Block> TIER_EXTREME = block("miner/tier_extreme");
    /** Ores of other mods under the common convention tag. */
    public static final TagKey<Block> COMMON_ORES = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));
    /** Ores under the legacy Forge tag. */
    public static final TagKey<Block> LEGACY_ORES = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("forge", "ores"));
    /**
     * Made against the item registry, so these match item stacks, not blocks, even though they
     * share the miner/ path prefix with the block tags.
     */
    public static final TagKey<Item> MINER_MULTIPLIABLE_OUTPUT = item("miner/multipliable_output");
    public static final TagKey<Item> MINER_DENY_OUTPUT = item("miner/deny_output");

    public static final TagKey<Block> LUMBERJACK_LOG = block("lumberjack/logs");
    public static final TagKey<Block> LUMBERJACK_LEAVES = block("lumberjack/leaves");
    public static final TagKey<Block> LUMBERJACK_SAPLING = block("lumberjack/saplings");

    /**
     * The wildcard EntityType<?> is needed because the registry holds entity types of every entity
     * class.
     */
    public static final TagKey<EntityType<?>> HUNTER_ANIMAL = entity("hunter/animals");
    public static final TagKey<EntityType<?>> COMBAT_DUMMY = entity("fighter/combat_dummies");

    public static final TagKey<Item> COOK_CROP_EXEMPT = item("cook/crop_exempt");
    public static final TagKey<Item> COOK_XP_BLACKLIST = item("cook/xp_blacklist");

    /** Blocks whose provenance matters: a placed one must not pay as a natural one. */
    public static final List<TagKey<Block>> TRACKED_TAGS =
            List.of(MINER_XP_ELIGIBLE, MINER_DROP_ELIGIBLE, COMMON_ORES, LEGACY_ORES, LUMBERJACK_LOG);

    /**
     * Holds only constants, so no instance is ever made.
     */
    private JobsBlockTags() {
    }

    private static TagKey<Block> block(String path) {
        return create(Registries.BLOCK, path);
    }

    private static TagKey<Item> item(String path) {
        return create(Registries.ITEM, path);
    }

    private static TagKey<EntityType<?>> entity(String path) {
        return create(Registries.ENTITY_TYPE, path);
    }

    /**
     * The registry key fixes what kind of object the tag holds, and the path joins the shared
     * namespace, so "miner/xp_eligible" becomes sympatheticjobs:miner/xp_eligible.
     */
    private static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, String path) {
        return TagKey.create(registry, ResourceLocation.fromNamespaceAndPath("sympatheticjobs", path));
    }
}
