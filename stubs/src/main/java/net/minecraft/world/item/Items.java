// Stand-in for Minecraft 1.21.1's Items: the vanilla items the mod names, registered in BuiltInRegistries.ITEM under minecraft ids.
package net.minecraft.world.item;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * This is a plain Item, as are cobblestone, the crafting and enchanting tables and cake, where
     * vanilla has BlockItems that place their blocks.
     */
    public static final Item BARRIER = register("barrier", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new Item(new Item.Properties()));
    public static final Item OAK_LOG = register("oak_log", new BlockItem(Blocks.OAK_LOG, new Item.Properties()));
    public static final Item BIRCH_LOG = register("birch_log", new BlockItem(Blocks.BIRCH_LOG, new Item.Properties()));
    public static final Item SPRUCE_LOG = register("spruce_log", new BlockItem(Blocks.SPRUCE_LOG, new Item.Properties()));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new ArmorItem(ArmorMaterials.LEATHER, new Item.Properties()));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", new ArmorItem(ArmorMaterials.LEATHER, new Item.Properties()));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new ArmorItem(ArmorMaterials.DIAMOND, new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new BlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", new BlockItem(Blocks.BEETROOTS, new Item.Properties()));
    public static final Item CARROT = register("carrot", new BlockItem(Blocks.CARROTS, food(3, 3.6F, false)));
    public static final Item POTATO = register("potato", new BlockItem(Blocks.POTATOES, food(1, 0.6F, false)));
    public static final Item NETHER_WART = register("nether_wart", new BlockItem(Blocks.NETHER_WART, new Item.Properties()));
    public static final Item COCOA_BEANS = register("cocoa_beans", new BlockItem(Blocks.COCOA, new Item.Properties()));
    public static final Item TORCHFLOWER_SEEDS = register("torchflower_seeds", new BlockItem(Blocks.TORCHFLOWER_CROP, new Item.Properties()));
    public static final Item PITCHER_POD = register("pitcher_pod", new BlockItem(Blocks.PITCHER_CROP, new Item.Properties()));
    public static final Item SWEET_BERRIES = register("sweet_berries", new BlockItem(Blocks.SWEET_BERRY_BUSH, food(2, 0.4F, false)));
    public static final Item APPLE = register("apple", new Item(food(4, 2.4F, false)));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().food(new FoodProperties(4, 9.6F, true, 1.6F, Optional.empty(), List.of(
            new FoodProperties.PossibleEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1), 1.0F),
            new FoodProperties.PossibleEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0), 1.0F))))));
    /**
     * It carries no effects, unlike vanilla's, which gives regeneration, absorption, resistance
     * and fire resistance.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(food(4, 9.6F, true)));
    public static final Item BREAD = register("bread", new Item(food(5, 6.0F, false)));
    public static final Item COOKIE = register("cookie", new Item(food(2, 0.4F, false)));
    public static final Item BEEF = register("beef", new Item(food(3, 1.8F, false)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(food(8, 12.8F, false)));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item(food(8, 12.8F, false)));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", new Item(food(6, 7.2F, false)));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item(food(6, 9.6F, false)));
    public static final Item COOKED_COD = register("cooked_cod", new Item(food(5, 6.0F, false)));
    public static final Item COOKED_SALMON = register("cooked_salmon", new Item(food(6, 9.6F, false)));
    public static final Item BAKED_POTATO = register("baked_potato", new Item(food(5, 6.0F, false)));
    public static final Item BEETROOT = register("beetroot", new Item(food(1, 1.2F, false)));
    /**
     * It stacks to 64 and leaves no bowl, as do the other soups and stews here, while vanilla
     * stacks them to one and returns a bowl.
     */
    public static final Item BEETROOT_SOUP = register("beetroot_soup", new Item(food(6, 7.2F, false)));
    public static final Item MUSHROOM_STEW = register("mushroom_stew", new Item(food(6, 7.2F, false)));
    public static final Item MELON_SLICE = register("melon_slice", new Item(food(2, 1.2F, false)));
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item(food(8, 4.8F, false)));
    public static final Item CAKE = register("cake", new Item(new Item.Properties()));
    /**
     * This is a bare DiggerItem, like the iron hoe, where vanilla uses PickaxeItem and HoeItem.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem(Tiers.IRON, new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties()));
    public static final Item IRON_HOE = register("iron_hoe", new DiggerItem(Tiers.IRON, new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties()));
    /**
     * This is a plain Item, like the compass and the enchanted book, where vanilla has ShieldItem,
     * CompassItem and EnchantedBookItem.
     */
    public static final Item SHIELD = register("shield", new Item(new Item.Properties()));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item(new Item.Properties()));
    public static final Item ENCHANTING_TABLE = register("enchanting_table", new Item(new Item.Properties()));
    public static final Item BREWING_STAND = register("brewing_stand", new BlockItem(Blocks.BREWING_STAND, new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item GLISTERING_MELON_SLICE = register("glistering_melon_slice", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item POTION = register("potion", new PotionItem(potion()));
    public static final Item SPLASH_POTION = register("splash_potion", new PotionItem(potion()));
    public static final Item LINGERING_POTION = register("lingering_potion", new PotionItem(potion()));

    static {
        // The other vanilla ore drops and foods that the mod's tags list, the foods with their vanilla nutrition and saturation.
        for (String name : List.of("cobbled_deepslate", "coal", "raw_copper", "raw_iron", "raw_gold", "gold_nugget", "redstone",
                "lapis_lazuli", "diamond", "emerald", "quartz")) {
            register(name, new Item(new Item.Properties()));
        }
        // It has no poison chance, unlike vanilla's poisonous potato.
        register("poisonous_potato", new Item(food(2, 1.2F, false)));
        register("glow_berries", new Item(food(2, 0.4F, false)));
        register("chorus_fruit", new Item(food(4, 2.4F, true)));
        register("cooked_rabbit", new Item(food(5, 6.0F, false)));
        register("rabbit_stew", new Item(food(10, 12.0F, false)));
        register("suspicious_stew", new Item(food(6, 7.2F, true)));
        register("golden_carrot", new Item(food(6, 14.4F, false)));
        // It is eaten in the default 1.6 seconds, while vanilla dried kelp is eaten faster.
        register("dried_kelp", new Item(food(1, 0.6F, false)));
        // It stacks to 64 and leaves no bottle, while vanilla stacks honey bottles to 16 and
        // returns a glass bottle.
        register("honey_bottle", new Item(food(6, 1.2F, false)));
    }

    private static Item.Properties food(int nutrition, float saturation, boolean canAlwaysEat) {
        return new Item.Properties().food(new FoodProperties(nutrition, saturation, canAlwaysEat, 1.6F, Optional.empty(), List.of()));
    }

    private static Item.Properties potion() {
        return new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
