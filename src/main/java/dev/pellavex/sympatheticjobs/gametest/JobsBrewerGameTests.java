package dev.pellavex.sympatheticjobs.gametest;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.jobs.brewer.BrewOwnership;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;

@GameTestHolder("sympatheticjobs")
public final class JobsBrewerGameTests {
    /**
     * Position relative to the test structure; calls that use the helper take it as is, while
     * direct stand ticking needs the absolute form stored in the fixture.
     */
    private static final BlockPos STAND_POS = new BlockPos(2, 2, 2);
    /**
     * Brew time the tests expect a level-one Brewer batch to start at, read after the tick that
     * starts it.
     */
    private static final int LEVEL_ONE_BREW_TICKS = 200;

    private JobsBrewerGameTests() {
    }

    /**
     * Starts from a scaled Healing bottle (amplifier 1 rather than the vanilla 0) and checks that
     * it keeps a hidden recipe base so glowstone is still accepted. The glowstone batch must then
     * give amplifier 3, move the saved base to strong_healing and bring the Brewer XP to 16.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void brewerScaledHealingAcceptsGlowstone(GameTestHelper helper) {
        BrewFixture fixture = createHealingFixture(helper);
        BrewingStandBlockEntity stand = fixture.stand();

        ItemStack first = stand.getItem(0);
        assertSingleHealing(helper, first, 1, Items.POTION, "level-one Brewer base healing");
        helper.assertTrue(
                first.has(JobsDataComponents.POTION_RECIPE_BASE.get()),
                "scaled healing lost its hidden vanilla recipe lineage"
        );
        helper.assertTrue(
                fixture.level().potionBrewing().hasMix(first, new ItemStack(Items.GLOWSTONE_DUST)),
                "scaled healing must remain a valid glowstone recipe input"
        );

        stand.setItem(3, new ItemStack(Items.GLOWSTONE_DUST));
        // The reagent must already be in slot 3 because its stack is passed in; recording it
        // credits the player for the next batch started by the stand.
        BrewOwnership.recordPending(stand, fixture.player(), stand.getItem(3));
        startAndFinishBatch(helper, fixture, LEVEL_ONE_BREW_TICKS);

        ItemStack strong = stand.getItem(0);
        assertSingleHealing(helper, strong, 3, Items.POTION, "glowstone-upgraded level-one Brewer healing");
        helper.assertTrue(
                stand.getItem(3).isEmpty(),
                "glowstone recipe must consume exactly its one reagent"
        );
        // Reads the component straight from the result, so the base must still be present after
        // the upgrade.
        helper.assertTrue(
                strong.get(JobsDataComponents.POTION_RECIPE_BASE.get()).is(Potions.STRONG_HEALING),
                "glowstone result did not advance the saved base to strong_healing"
        );
        // Progress is a double, so it is compared within a small tolerance: 8 XP from the fixture
        // batch plus 8 from this one gives 16.
        helper.assertTrue(
                Math.abs(JobsStateManager.get(fixture.player()).progress(JobId.BREWER).progress() - 16.0) < 1e-9,
                "two one-bottle Brewer batches must award exactly 16 XP"
        );
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void brewerScaledHealingConvertsToSplashExactlyOnce(GameTestHelper helper) {
        BrewFixture fixture = createHealingFixture(helper);
        BrewingStandBlockEntity stand = fixture.stand();
        ItemStack scaled = stand.getItem(0);
        helper.assertTrue(
                fixture.level().potionBrewing().hasMix(scaled, new ItemStack(Items.GUNPOWDER)),
                "scaled healing must remain a valid gunpowder recipe input"
        );

        // Two gunpowder are loaded so that a second, unwanted conversion would show up as an empty
        // slot instead of one item left.
        stand.setItem(3, new ItemStack(Items.GUNPOWDER, 2));
        BrewOwnership.recordPending(stand, fixture.player(), stand.getItem(3));
        startAndFinishBatch(helper, fixture, LEVEL_ONE_BREW_TICKS);

        ItemStack splash = stand.getItem(0);
        assertSingleHealing(helper, splash, 1, Items.SPLASH_POTION, "gunpowder-converted level-one Brewer healing");
        helper.assertTrue(
                stand.getItem(3).is(Items.GUNPOWDER) && stand.getItem(3).getCount() == 1,
                "one splash conversion must consume exactly one gunpowder"
        );
        // Blaze powder refuels a vanilla stand to 20 uses, and each started batch spends one, so
        // the fixture batch plus this one leaves 20 - 2 = 18.
        helper.assertTrue(
                readFuel(fixture) == 18,
                "two completed batches must consume exactly two stand fuel uses"
        );

        // Runs one full batch length plus a tick. If the splash result were still accepted as a
        // gunpowder input, a new batch would start and finish here, using the last gunpowder and
        // one more fuel.
        tick(fixture, LEVEL_ONE_BREW_TICKS + 1);
        helper.assertTrue(
                stand.getItem(3).is(Items.GUNPOWDER) && stand.getItem(3).getCount() == 1,
                "splash result illegally restarted and consumed another gunpowder"
        );
        helper.assertTrue(
                readFuel(fixture) == 18 && readBrewTime(fixture) == 0,
                "completed splash conversion must remain idle without further fuel use"
        );
        helper.assertTrue(
                Math.abs(JobsStateManager.get(fixture.player()).progress(JobId.BREWER).progress() - 16.0) < 1e-9,
                "healing plus splash conversion must award exactly 16 Brewer XP"
        );
        helper.succeed();
    }

    /**
     * Builds bottles that carry only the scaled marker and raw effects, with no saved recipe base,
     * to check how brewing treats them.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void legacyScaledPotionMigratesOrFailsClosed(GameTestHelper helper) {
        ItemStack legacy = new ItemStack(Items.POTION);
        legacy.set(DataComponents.POTION_CONTENTS, new PotionContents(
                Optional.empty(),
                Optional.empty(),
                List.of(new MobEffectInstance(MobEffects.HEAL, 1, 1))
        ));
        legacy.set(JobsDataComponents.POTION_SCALED.get(), Boolean.TRUE);
        // This hasMix call is also what stores the inferred base on the stack: the assertion that
        // follows reads POTION_RECIPE_BASE, which is not set here, so this call must come first.
        // Instant Health with amplifier 1 matches the vanilla Healing base.
        helper.assertTrue(
                helper.getLevel().potionBrewing().hasMix(legacy, new ItemStack(Items.GUNPOWDER)),
                "standard legacy Healing II must recover its unique vanilla recipe base"
        );
        helper.assertTrue(
                legacy.get(JobsDataComponents.POTION_RECIPE_BASE.get()).is(Potions.HEALING),
                "legacy Healing II inferred the wrong recipe lineage"
        );
        helper.assertTrue(
                helper.getLevel().potionBrewing().mix(new ItemStack(Items.GUNPOWDER), legacy).is(Items.SPLASH_POTION),
                "migrated legacy healing did not convert to a splash potion"
        );

        // An effect with a duration and amplifier that no vanilla potion uses gives no base to
        // infer, so hasMix must answer false and no gunpowder may be taken.
        ItemStack unknown = new ItemStack(Items.POTION);
        unknown.set(DataComponents.POTION_CONTENTS, new PotionContents(
                Optional.empty(),
                Optional.empty(),
                List.of(new MobEffectInstance(MobEffects.LUCK, 137, 17))
        ));
        unknown.set(JobsDataComponents.POTION_SCALED.get(), Boolean.TRUE);
        helper.assertTrue(
                !helper.getLevel().potionBrewing().hasMix(unknown, new ItemStack(Items.GUNPOWDER)),
                "unidentifiable legacy potion must fail closed instead of consuming reagent"
        );
        helper.succeed();
    }

    /**
     * Places a stand with one awkward bottle in slot 0, glistering melon as the reagent and blaze
     * powder as fuel. Slots 1 and 2 stay empty, so each batch is one bottle. It gives a mock
     * player the Brewer job, runs one credited batch and returns with scaled Healing in slot 0.
     */
    private static BrewFixture createHealingFixture(GameTestHelper helper) {
        helper.setBlock(STAND_POS, Blocks.BREWING_STAND);
        BrewingStandBlockEntity stand = helper.getBlockEntity(STAND_POS);
        ServerLevel level = helper.getLevel();
        // The mock player must hold the Brewer job before the batch, or no Brewer XP would be
        // counted.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        JobsStateManager.get(player).addJob(JobId.BREWER);
        stand.setItem(0, PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
        stand.setItem(3, new ItemStack(Items.GLISTERING_MELON_SLICE));
        stand.setItem(4, new ItemStack(Items.BLAZE_POWDER));
        BrewOwnership.recordPending(stand, player, stand.getItem(3));
        BrewFixture fixture = new BrewFixture(level, helper.absolutePos(STAND_POS), stand, player);

        startAndFinishBatch(helper, fixture, LEVEL_ONE_BREW_TICKS);
        helper.assertTrue(
                Math.abs(JobsStateManager.get(player).progress(JobId.BREWER).progress() - 8.0) < 1e-9,
                "one completed effect-bearing bottle must award exactly 8 Brewer XP"
        );
        return fixture;
    }

    private static void startAndFinishBatch(GameTestHelper helper, BrewFixture fixture, int expectedTicks) {
        // The first tick spends fuel and sets the brew time. With 200 expected, one tick reads
        // 200, the next 199 ticks bring it to 1, and one more finishes the batch and resets it to
        // 0.
        tick(fixture, 1);
        helper.assertTrue(
                readBrewTime(fixture) == expectedTicks,
                "level-one Brewer batch must start at " + expectedTicks + " ticks, got " + readBrewTime(fixture)
        );
        tick(fixture, expectedTicks - 1);
        // Checks the batch has not finished early, so the final tick is the one that completes it.
        helper.assertTrue(readBrewTime(fixture) == 1, "Brewer batch completed before its final tick");
        tick(fixture, 1);
        helper.assertTrue(readBrewTime(fixture) == 0, "Brewer batch did not complete on its expected final tick");
    }

    /**
     * Calls the stand's server tick directly, reading the block state each time, so a whole batch
     * runs at once inside the test instead of waiting on world ticks.
     */
    private static void tick(BrewFixture fixture, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            BrewingStandBlockEntity.serverTick(
                    fixture.level(),
                    fixture.absolutePos(),
                    fixture.level().getBlockState(fixture.absolutePos()),
                    fixture.stand()
            );
        }
    }

    /**
     * Brew time is read from the tag the stand saves, under the key BrewTime.
     */
    private static int readBrewTime(BrewFixture fixture) {
        return fixture.stand().saveWithoutMetadata(fixture.level().registryAccess()).getShort("BrewTime");
    }

    private static int readFuel(BrewFixture fixture) {
        // Fuel is saved as a byte; reading it as unsigned keeps counts above 127 from turning
        // negative.
        return Byte.toUnsignedInt(fixture.stand().saveWithoutMetadata(fixture.level().registryAccess()).getByte("Fuel"));
    }

    /**
     * Checks bottle type, a single Instant Health effect at the given amplifier, no exposed potion
     * holder and the scaling marker, all in that order.
     */
    private static void assertSingleHealing(GameTestHelper helper, ItemStack stack, int expectedAmplifier, Item item,
                                            String label) {
        helper.assertTrue(stack.is(item), label + " has the wrong bottle type: " + stack);
        // A stack without contents falls back to an empty set and then fails the effect-count
        // assertion instead of throwing.
        PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        List<MobEffectInstance> effects = new ArrayList<>();
        // The effects come as an iterable, so they are copied into a list to count and index them.
        contents.getAllEffects().forEach(effects::add);
        helper.assertTrue(
                effects.size() == 1 && effects.getFirst().is(MobEffects.HEAL),
                label + " must contain exactly one Instant Health effect: " + effects
        );
        helper.assertTrue(
                effects.getFirst().getAmplifier() == expectedAmplifier,
                label + " expected amplifier " + expectedAmplifier + " but got " + effects.getFirst().getAmplifier()
        );
        // A potion holder next to the custom effect would apply the base's healing as well as the
        // scaled one.
        helper.assertTrue(
                contents.potion().isEmpty(),
                label + " exposed its recipe base and would apply the effect twice"
        );
        helper.assertTrue(
                Boolean.TRUE.equals(stack.get(JobsDataComponents.POTION_SCALED.get())),
                label + " lost its exactly-once scaling marker"
        );
    }

    /**
     * Holds the level, absolute stand position, stand and credited player used by the ticking and
     * reading helpers.
     */
    private record BrewFixture(ServerLevel level, BlockPos absolutePos, BrewingStandBlockEntity stand,
                               ServerPlayer player) {
    }
}
