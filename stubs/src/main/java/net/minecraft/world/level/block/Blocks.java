// Stand-in for Minecraft 1.21.1's Blocks: the vanilla blocks the mod names, registered as minecraft:<name>, with plain drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    /**
     * Stone always drops cobblestone here because the drop function only sees the state, while
     * Minecraft's loot table gives stone itself when the tool has Silk Touch.
     */
    public static final Block STONE = register("stone", new Block().withDrops(s -> drop(Items.COBBLESTONE, 1)));
    public static final Block FARMLAND = register("farmland", new Block(IntegerProperty.create("moisture", 0, 7)));
    public static final Block BREWING_STAND = register("brewing_stand", new BrewingStandBlock());
    /**
     * Crop drop counts are fixed in this stub, while Minecraft's crop loot tables roll extra seeds
     * or produce at random, and Fortune raises the counts.
     */
    public static final Block WHEAT = register("wheat", crop(new CropBlock(), () -> Items.WHEAT_SEEDS, () -> Items.WHEAT, 1, 2));
    public static final Block CARROTS = register("carrots", crop(new CropBlock(), () -> Items.CARROT, () -> Items.CARROT, 3, 0));
    public static final Block POTATOES = register("potatoes", crop(new CropBlock(), () -> Items.POTATO, () -> Items.POTATO, 3, 0));
    public static final Block BEETROOTS = register("beetroots", crop(new CropBlock(BlockStateProperties.AGE_3) {}, () -> Items.BEETROOT_SEEDS, () -> Items.BEETROOT_SEEDS, 2, 0));
    public static final Block TORCHFLOWER_CROP = register("torchflower_crop", crop(new CropBlock(BlockStateProperties.AGE_1) {}, () -> Items.TORCHFLOWER_SEEDS, () -> Items.TORCHFLOWER_SEEDS, 1, 0));
    public static final Block PITCHER_CROP = register("pitcher_crop", crop(new Block(BlockStateProperties.AGE_4), () -> Items.PITCHER_POD, () -> Items.PITCHER_POD, 1, 0));
    public static final Block NETHER_WART = register("nether_wart", crop(new Block(BlockStateProperties.AGE_3), () -> Items.NETHER_WART, () -> Items.NETHER_WART, 3, 0));
    public static final Block COCOA = register("cocoa", crop(new Block(BlockStateProperties.AGE_2, BlockStateProperties.HORIZONTAL_FACING), () -> Items.COCOA_BEANS, () -> Items.COCOA_BEANS, 3, 0));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", crop(new Block(BlockStateProperties.AGE_3), () -> Items.SWEET_BERRIES, () -> Items.SWEET_BERRIES, 3, 0));
    /**
     * The ores have no drop function, so getDrops falls back to its default here, unlike
     * Minecraft's ore loot tables, which give coal, raw copper, raw iron or diamonds.
     */
    public static final Block COAL_ORE = register("coal_ore", new Block());
    public static final Block COPPER_ORE = register("copper_ore", new Block());
    public static final Block IRON_ORE = register("iron_ore", new Block());
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block());
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block());
    public static final Block OAK_LOG = register("oak_log", new Block());
    public static final Block BIRCH_LOG = register("birch_log", new Block());
    public static final Block SPRUCE_LOG = register("spruce_log", new Block());
    public static final Block OAK_LEAVES = register("oak_leaves", new Block());
    public static final Block BIRCH_LEAVES = register("birch_leaves", new Block());
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new Block());
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock());
    public static final Block BIRCH_SAPLING = register("birch_sapling", new SaplingBlock());
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", new SaplingBlock());

    static {
        // The other vanilla ores, stones and trees that the mod's tags list, as plain blocks.
        for (String name : List.of("deepslate_coal_ore", "deepslate_copper_ore", "deepslate_iron_ore", "gold_ore", "deepslate_gold_ore",
                "redstone_ore", "deepslate_redstone_ore", "lapis_ore", "deepslate_lapis_ore", "deepslate_diamond_ore", "emerald_ore",
                "deepslate_emerald_ore", "nether_gold_ore", "nether_quartz_ore", "granite", "diorite", "andesite", "deepslate", "tuff",
                "calcite", "dripstone_block", "netherrack", "basalt", "blackstone", "end_stone", "jungle_log", "acacia_log",
                "dark_oak_log", "mangrove_log", "cherry_log", "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "mangrove_leaves",
                "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves", "azalea", "flowering_azalea")) {
            register(name, new Block());
        }
        for (String name : List.of("jungle_sapling", "acacia_sapling", "dark_oak_sapling", "mangrove_propagule", "cherry_sapling")) {
            register(name, new SaplingBlock());
        }
    }

    private Blocks() {}

    /** Young: one seed. Mature (highest "age"): productCount of the product plus seedCount seeds. */
    private static Block crop(Block block, Supplier<Item> seed, Supplier<Item> product, int productCount, int seedCount) {
        return block.withDrops(state -> {
            IntegerProperty age = (IntegerProperty) state.getProperties().stream().filter(p -> p.getName().equals("age")).findFirst().orElseThrow();
            if (state.getValue(age) < age.getPossibleValues().stream().max(Integer::compareTo).orElse(0)) return drop(seed.get(), 1);
            List<ItemStack> out = new ArrayList<>(drop(product.get(), productCount));
            out.addAll(drop(seed.get(), seedCount));
            return out;
        });
    }

    private static List<ItemStack> drop(Item item, int count) {
        return count <= 0 ? List.of() : List.of(new ItemStack(item, count));
    }

    public static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + name, block);
    }
}
