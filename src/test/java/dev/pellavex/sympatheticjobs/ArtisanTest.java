/*
 * Drives the artisan job through its craft event, data reloads and shift-click paths against the
 * in-process game from TestGame. Each test joins a player under its own name, gives the job with
 * the server command, posts crafts or menu moves, then reads the stack's roll id, its attribute
 * grants and the player's artisan XP. The data test reloads the pool and material listeners with
 * in-memory packs and reloads both with an empty pack in finally, so its overrides are not left in
 * place. The Tensura test adds tensura to ModList's loaded mods and puts the list back afterwards.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.item.ItemAttributeGrant;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanCraftHandler;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanMaterialDataLoader;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanPoolDataLoader;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanQuickMoveContext;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.TensuraSmithingAccess;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.TensuraSmithingAdapter;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class ArtisanTest {
    /**
     * Uses the same command an operator would type, so command parsing and job state are exercised
     * together; BrewerTest reuses this helper.
     */
    static ServerPlayer withJob(String name, String job) {
        ServerPlayer player = TestGame.join(name);
        TestGame.game().run("/sympatheticjobs job add " + name + " " + job);
        return player;
    }

    /**
     * Reads progress within the artisan job, not the level, so each assertion compares it with the
     * per-unit material XP the crafts paid.
     */
    private static double xp(ServerPlayer player) {
        return JobsStateManager.get(player).progress(JobId.ARTISAN).progress();
    }

    /**
     * Null for a stack that was never rolled; a rolled stack keeps this UUID, and its grant source
     * ids embed it.
     */
    private static UUID roll(ItemStack stack) {
        return stack.get(JobsDataComponents.ARTISAN_ROLL.get());
    }

    private static List<ItemAttributeGrant> grants(ItemStack stack) {
        return SympatheticAttributesApi.items().componentGrants(stack);
    }

    /**
     * Posts the event the game fires when a craft is taken, with an empty 3x3 grid, so the handler
     * works only from the result stack; the stack is changed in place and returned for chaining.
     */
    private static ItemStack craft(ServerPlayer player, ItemStack stack) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack, new TransientCraftingContainer(3, 3)));
        return stack;
    }

    /** A normal roll (a fifth to a quarter of them) grants nothing, so craft until one lands grants. */
    private static ItemStack craftWithGrants(ServerPlayer player, Item item) {
        // Each try is a real craft and pays XP, so callers sample XP after this returns. At a
        // quarter chance of no grant, fifty misses in a row is 0.25^50, about 8e-31.
        for (int i = 0; i < 50; i++) {
            ItemStack stack = craft(player, new ItemStack(item));
            if (!grants(stack).isEmpty()) return stack;
        }
        throw new AssertionError("no roll landed a grant");
    }

    /**
     * Picks the registered listener instance by class, so a reload here changes what the running
     * game reads.
     */
    private static PreparableReloadListener listener(Class<?> type) {
        return TestGame.game().reloadListeners.stream().filter(type::isInstance).findFirst().orElseThrow();
    }

    /** A data pack of (path, json) pairs, as the reload listeners read it. */
    private static ClasspathResourceManager pack(String... pathsAndJson) {
        // Arguments are taken two at a time as path then JSON, so an odd count would read past the
        // end at i + 1; no arguments gives an empty pack.
        ClasspathResourceManager manager = new ClasspathResourceManager();
        for (int i = 0; i < pathsAndJson.length; i += 2) {
            manager.add(ResourceLocation.parse(pathsAndJson[i]),
                    new Resource("test", pathsAndJson[i + 1].getBytes(StandardCharsets.UTF_8)));
        }
        return manager;
    }

    @Test
    void anArtisanCraftRollsGoodGrantsOnceAndPaysMaterialXp() {
        ServerPlayer player = withJob("ArtisanSmith", "artisan");

        // The first craft of a fresh stack must carry a roll id whether or not grants landed, and
        // it pays one unit of iron XP.
        ItemStack sword = craft(player, new ItemStack(Items.IRON_SWORD));
        assertNotNull(roll(sword));
        // Iron tier: 1.0 XP a unit, one unit.
        assertEquals(1.0D, xp(player), 1e-9);

        ItemStack rolled = craftWithGrants(player, Items.IRON_SWORD);
        // Source ids take the form artisan/<roll>/<pool>/..., so for a job holder every grant must
        // come from good_melee and be positive.
        String prefix = "artisan/" + roll(rolled) + "/good_melee/";
        for (ItemAttributeGrant grant : grants(rolled)) {
            assertTrue(grant.sourceId().getPath().startsWith(prefix), grant.sourceId().toString());
            assertTrue(grant.amount() > 0.0D);
        }
    }

    @Test
    void rolledStacksNonArtisansAndOtherItemsFollowTheirRules() {
        ServerPlayer artisan = withJob("ArtisanTwice", "artisan");
        // Re-posting the craft event for a stack that already has a roll checks the handler's
        // once-only rule: id, grants and XP must all stay as they were.
        ItemStack rolled = craftWithGrants(artisan, Items.IRON_SWORD);
        UUID id = roll(rolled);
        List<ItemAttributeGrant> before = grants(rolled);
        double xpBefore = xp(artisan);
        // A stack that already carries a roll is neither rolled again nor paid again.
        craft(artisan, rolled);
        assertEquals(id, roll(rolled));
        assertEquals(before, grants(rolled));
        assertEquals(xpBefore, xp(artisan), 1e-9);
        // An item of no category is left alone.
        assertNull(roll(craft(artisan, new ItemStack(Items.BREAD))));

        // No job: still rolled, from the bad pools, and no XP.
        ServerPlayer nobody = TestGame.join("ArtisanNobody");
        // A player without the job still gets a roll, but its grants come from bad_melee and are
        // negative.
        ItemStack bad = craftWithGrants(nobody, Items.IRON_SWORD);
        for (ItemAttributeGrant grant : grants(bad)) {
            assertTrue(grant.sourceId().getPath().contains("/bad_melee/"));
            assertTrue(grant.amount() < 0.0D);
        }
        // Compared exactly, with no tolerance, since no XP was ever added for this player.
        assertEquals(0.0D, xp(nobody));
    }

    @Test
    void dataFilesOverrideThePoolsAndMaterialsAndABadFileIsRefused() {
        ServerPlayer player = withJob("ArtisanData", "artisan");
        PreparableReloadListener pools = listener(ArtisanPoolDataLoader.class);
        PreparableReloadListener materials = listener(ArtisanMaterialDataLoader.class);
        // A pool of one row; the test then expects the first grant of a rolled sword to be this
        // reach row at 2.0.
        String reachRow = "{\"rows\":[{\"chance\":100,\"attribute\":\"sympathetic_attributes:reach\",\"amount\":2.0,"
                + "\"activation\":\"any_hand\"}]}";
        try {
            pools.reload(pack("test:sympatheticjobs/pools/artisan/good_melee.json", reachRow));
            // Raising iron to 3.0 a unit means one iron sword craft now pays 3.0 instead of 1.0.
            materials.reload(pack("test:sympatheticjobs/xp/artisan_materials.json", "{\"tiers\":{\"iron\":3.0}}"));
            assertFalse(ArtisanPoolDataLoader.lastReport().hasErrors());
            assertFalse(ArtisanMaterialDataLoader.lastReport().hasErrors());
            ItemAttributeGrant only = grants(craftWithGrants(player, Items.IRON_SWORD)).getFirst();
            assertEquals(ResourceLocation.parse("sympathetic_attributes:reach"), only.attributeId());
            assertEquals(2.0D, only.amount());
            // craftWithGrants may craft several times and pays for each, so XP is sampled just
            // before a single craft.
            double xpBefore = xp(player);
            craft(player, new ItemStack(Items.IRON_SWORD));
            assertEquals(xpBefore + 3.0D, xp(player), 1e-9);

            // Bad files are reported and the reload is refused: the last good override stays.
            pools.reload(pack(
                    "test:sympatheticjobs/pools/artisan/bad_melee.json",
                    "{\"rows\":[{\"chance\":150,\"attribute\":\"sympathetic_attributes:nope\",\"amount\":1,"
                            + "\"activation\":\"mainhand\"}]}",
                    "test:sympatheticjobs/pools/artisan/good_sword.json", reachRow,
                    "test:sympatheticjobs/pools/artisan/good_tool.json", "{\"rows\":[{\"chance\":5}]}"));
            // A row with chance 150 and an unknown attribute are reported under their row fields;
            // the other files add the filename and codec keys, and all four must be present.
            List<String> keys = ArtisanPoolDataLoader.lastReport().entries().stream().map(e -> e.key()).toList();
            assertTrue(keys.containsAll(List.of("rows[0].chance", "rows[0].attribute", "filename", "codec")), keys.toString());
            materials.reload(pack("test:sympatheticjobs/xp/artisan_materials.json",
                    "{\"tiers\":{\"mithril\":1.0},\"items\":{\"minecraft:no_such_item\":1.0}}"));
            // An unknown tier and an unknown item make two entries; the next lines show reach 2.0
            // and the 3.0 iron rate from the last good reload still in force.
            assertEquals(2, ArtisanMaterialDataLoader.lastReport().entries().size());
            assertEquals(2.0D, grants(craftWithGrants(player, Items.IRON_SWORD)).getFirst().amount());
            xpBefore = xp(player);
            craft(player, new ItemStack(Items.IRON_SWORD));
            assertEquals(xpBefore + 3.0D, xp(player), 1e-9);
        } finally {
            // Empty packs clear this test's overrides so later tests read the pools and materials
            // without them.
            pools.reload(pack());
            materials.reload(pack());
        }
    }

    @Test
    void aShiftClickKeepsTheRollItPaidForAndRestoresAnUntakenResult() {
        ServerPlayer player = withJob("ArtisanShift", "artisan");
        CraftingMenu menu = new CraftingMenu(1, player.getInventory());
        Slot result = menu.getSlot(0);
        result.set(new ItemStack(Items.IRON_SWORD));

        // As AbstractContainerMenuMixin wraps quickMoveStack on a result slot.
        ArtisanQuickMoveContext.Entry entry = ArtisanCraftHandler.prepareQuickMove(player, result.getItem());
        // The roll is read before the move so the test can check the taken stack carries this same
        // id.
        UUID prepared = roll(result.getItem());
        assertNotNull(prepared);
        try {
            menu.quickMoveStack(player, 0);
        } finally {
            // In finally so the prepared roll is settled even if the move throws.
            ArtisanCraftHandler.finishQuickMove(entry, result);
        }
        assertFalse(result.hasItem());
        ItemStack taken = player.getInventory().getItem(9);
        assertTrue(taken.is(Items.IRON_SWORD));
        assertEquals(prepared, roll(taken));
        // The sword that reached the inventory is paid once, one iron unit.
        assertEquals(1.0D, xp(player), 1e-9);

        // A full inventory takes nothing: the unrolled result goes back into the slot.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE));
        result.set(new ItemStack(Items.IRON_SWORD));
        entry = ArtisanCraftHandler.prepareQuickMove(player, result.getItem());
        assertNotNull(roll(result.getItem()));
        try {
            menu.quickMoveStack(player, 0);
        } finally {
            ArtisanCraftHandler.finishQuickMove(entry, result);
        }
        // The result still in the slot has lost its roll, and XP stays at 1.0 since nothing was
        // taken.
        assertNull(roll(result.getItem()));
        assertEquals(1.0D, xp(player), 1e-9);
    }

    /** Tensura's smithing recipe: ingredients with amounts, read by reflection. */
    public static final class Plan implements Recipe<Container> {
        /**
         * Two iron ingots per craft, the same two the bench's onTake removes from inventory slot
         * 0.
         */
        public List<Integer> getIngredientAmount() { return List.of(2); }

        @Override public List<Ingredient> getIngredients() { return List.of(Ingredient.of(Items.IRON_INGOT)); }
    }

    /** Tensura's bench with the accessors TensuraSmithingBenchMixin adds and its result slot's onTake hooks. */
    static final class Bench extends AbstractContainerMenu implements TensuraSmithingAccess {
        final ResultContainer output = new ResultContainer();
        final Slot resultSlot;

        Bench(ServerPlayer player) {
            super(2);
            resultSlot = addSlot(new Slot(output, 0) {
                // beforeTake runs before the materials are used and completedTake after, so the
                // adapter sees the inventory on both sides of the shrink.
                @Override public void onTake(Player who, ItemStack taken) {
                    TensuraSmithingAdapter.beforeTake(this, who, taken);
                    // Takes 2 from slot 0, so the 3 ingots set by the test drop to 1, which the
                    // test checks.
                    who.getInventory().getItem(0).shrink(2); // the bench uses up its materials
                    TensuraSmithingAdapter.completedTake(this, who);
                }
            });
            addPlayerSlots(player.getInventory());
        }

        @Override public Slot sympatheticjobs$resultSlot() { return resultSlot; }
        /**
         * Returns whatever the test stored with setRecipeUsed, here the Plan under a tensura
         * recipe id.
         */
        @Override public RecipeHolder<?> sympatheticjobs$selectedRecipe() { return output.getRecipeUsed(); }
        @Override public boolean sympatheticjobs$canCraft() { return true; }
    }

    @Test
    void theTensuraBenchRollsThePaidResultFromTheMaterialsItUses() {
        ServerPlayer player = withJob("ArtisanTensura", "artisan");
        player.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 3));
        Bench bench = new Bench(player);
        bench.output.setRecipeUsed(new RecipeHolder<>(ResourceLocation.parse("tensura:iron_sword"), new Plan()));
        bench.resultSlot.set(new ItemStack(Items.IRON_SWORD));
        // Without Tensura loaded the adapter leaves the bench alone.
        assertNull(TensuraSmithingAdapter.prepare(bench, bench.resultSlot, player));

        List<String> mods = List.of("minecraft", "neoforge", "sympatheticjobs", "sympathetic_attributes");
        // Adds tensura to the loaded mods so the adapter's check passes; the finally puts back the
        // list without it.
        ModList.get().setLoadedMods(java.util.stream.Stream.concat(mods.stream(), java.util.stream.Stream.of("tensura")).toList());
        try {
            // As AbstractContainerMenuMixin wraps quickMoveStack on a Tensura menu.
            TensuraSmithingAdapter.Entry entry = TensuraSmithingAdapter.prepare(bench, bench.resultSlot, player);
            assertNotNull(entry);
            UUID prepared = roll(bench.resultSlot.getItem());
            try {
                bench.quickMoveStack(player, 0);
            } finally {
                // In finally so the adapter settles its entry even if the move throws.
                TensuraSmithingAdapter.finish(entry);
            }
            ItemStack taken = player.getInventory().getItem(9);
            assertTrue(taken.is(Items.IRON_SWORD));
            assertEquals(prepared, roll(taken));
            // 3 ingots minus the plan's 2 leaves 1.
            assertEquals(1, player.getInventory().getItem(0).getCount());
            // The taken result pays 1.0 XP, as one iron unit does for a crafting-table sword.
            assertEquals(1.0D, xp(player), 1e-9);
        } finally {
            ModList.get().setLoadedMods(mods);
        }
    }
}
