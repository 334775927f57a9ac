/*
 * Tests the brewer job's ownership, brew-time and bottle-scaling rules on brewing stands made
 * directly in the test level. The helpers call BrewOwnership and BrewerHandler in the order the
 * mixin hooks named in their comments do: insert clears ownership and records the inserting player
 * as pending owner, and brew passes one bottle through onBrewFinished before clearing the active
 * owner. Expected numbers come from JobValues at the player's current brewer level, so the checks
 * hold at whatever level that is.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.jobs.brewer.BrewOwnership;
import dev.pellavex.sympatheticjobs.common.jobs.brewer.BrewerHandler;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

import org.junit.jupiter.api.Test;

class BrewerTest {
    private static double xp(ServerPlayer player) {
        return JobsStateManager.get(player).progress(JobId.BREWER).progress();
    }

    /**
     * Each test uses its own x so stands never share a position; setLevel is needed because brew
     * casts getLevel to ServerLevel.
     */
    private static BrewingStandBlockEntity stand(ServerPlayer player, int x) {
        BrewingStandBlockEntity stand = new BrewingStandBlockEntity(new BlockPos(x, 64, 0), Blocks.BREWING_STAND.defaultBlockState());
        stand.setLevel(player.level());
        return stand;
    }

    /** The player puts the ingredient in: BaseContainerBlockEntityMixin clears ownership, AbstractContainerMenuMixin records it. */
    private static void insert(BrewingStandBlockEntity stand, ServerPlayer player, ItemStack ingredient) {
        // Ownership is cleared before setItem and recorded afterwards, against the stack now in
        // ingredient slot 3.
        BrewOwnership.clearAll(stand);
        stand.setItem(3, ingredient);
        BrewOwnership.recordPending(stand, player, stand.getItem(3));
    }

    /** As BrewingStandBlockEntityMixin hooks doBrew: each bottle, then the active owner is cleared. */
    private static ItemStack brew(BrewingStandBlockEntity stand, Holder<Potion> potion) {
        ItemStack bottle = PotionContents.createItemStack(Items.POTION, potion);
        // In finally so the active owner is cleared even if the handler throws and a later brew
        // cannot inherit it.
        try {
            BrewerHandler.onBrewFinished((ServerLevel) stand.getLevel(), stand, bottle);
        } finally {
            BrewOwnership.clearActive(stand);
        }
        return bottle;
    }

    private static MobEffectInstance effect(ItemStack bottle) {
        // Takes the first effect; the healing potions used here carry one effect.
        return bottle.get(DataComponents.POTION_CONTENTS).getAllEffects().iterator().next();
    }

    @Test
    void aBrewersStandBrewsFasterStrongerAndPaysXpPerBottle() {
        ServerPlayer player = ArtisanTest.withJob("BrewerOwner", "brewer");
        int level = JobsStateManager.get(player).progress(JobId.BREWER).level();
        BrewingStandBlockEntity stand = stand(player, 0);
        insert(stand, player, new ItemStack(Items.GLOWSTONE_DUST));

        // The owner's time is the vanilla 400 ticks divided by the speed multiplier and rounded
        // up: a multiplier of 1.5 gives 400 / 1.5 = 266.67, so 267.
        assertEquals((int) Math.ceil(400.0D / JobValues.brewerSpeedMultiplier(level)), BrewerHandler.brewTime(stand, 400));
        ItemStack bottle = brew(stand, Potions.HEALING);
        PotionContents contents = bottle.get(DataComponents.POTION_CONTENTS);
        // A scaled bottle no longer names its potion; its effect amplifier is the effect-level
        // multiplier minus one, since amplifier 0 is level I.
        assertTrue(contents.potion().isEmpty());
        assertEquals(JobValues.brewerEffectLevelMultiplier(level) - 1, effect(bottle).getAmplifier());
        assertEquals(Boolean.TRUE, bottle.get(JobsDataComponents.POTION_SCALED.get()));
        assertTrue(Potions.HEALING.is(bottle.get(JobsDataComponents.POTION_RECIPE_BASE.get())));
        // XP started at zero, so one bottle leaves exactly the per-bottle amount.
        assertEquals(JobValues.brewerXpPerBottle(level), xp(player), 1e-9);

        // PotionBrewingMixin: a scaled bottle that lost its recipe base gets it back from the effects it carries.
        bottle.remove(JobsDataComponents.POTION_RECIPE_BASE.get());
        var brewing = player.level().potionBrewing();
        // Glowstone with the healing effects leads back to Healing, while cobblestone yields no
        // base at all.
        assertTrue(Potions.HEALING.is(BrewerHandler.inferLegacyRecipeBase(brewing, bottle, new ItemStack(Items.GLOWSTONE_DUST))));
        assertNull(BrewerHandler.inferLegacyRecipeBase(brewing, bottle, new ItemStack(Items.COBBLESTONE)));
    }

    @Test
    void noOwnerAChangedIngredientAndANonBrewerFollowTheirRules() {
        ServerPlayer brewer = ArtisanTest.withJob("BrewerRules", "brewer");
        ServerPlayer nobody = TestGame.join("BrewerNobody");

        // No owner: vanilla time, and the job markers are taken off a bottle that still names its potion.
        BrewingStandBlockEntity stand = stand(brewer, 2);
        // With no owner recorded the time passes through unchanged.
        assertEquals(400, BrewerHandler.brewTime(stand, 400));
        ItemStack marked = PotionContents.createItemStack(Items.POTION, Potions.HEALING);
        marked.set(JobsDataComponents.POTION_SCALED.get(), Boolean.TRUE);
        // The bottle still names Healing, so the scaled marker is removed and its amplifier stays
        // 0.
        BrewerHandler.onBrewFinished((ServerLevel) stand.getLevel(), stand, marked);
        assertFalse(marked.has(JobsDataComponents.POTION_SCALED.get()));
        assertEquals(0, effect(marked).getAmplifier());

        // The ingredient slot changed after the click (BaseContainerBlockEntityMixin on setItem): the owner is gone.
        insert(stand, brewer, new ItemStack(Items.GLOWSTONE_DUST));
        // Clearing and then setting the slot, as happens when the slot changes after the click,
        // removes the owner, so the time falls back to 400.
        BrewOwnership.clearAll(stand);
        stand.setItem(3, new ItemStack(Items.GLOWSTONE_DUST));
        assertEquals(400, BrewerHandler.brewTime(stand, 400));

        // A non-brewer brews ten times slower, weaker, and earns nothing.
        insert(stand, nobody, new ItemStack(Items.GLOWSTONE_DUST));
        // For a player without the job the 400 ticks become 4000, ten times longer.
        assertEquals(4000, BrewerHandler.brewTime(stand, 400));
        // Strong Healing normally has amplifier 1, so 0 here shows the bottle was made weaker.
        assertEquals(0, effect(brew(stand, Potions.STRONG_HEALING)).getAmplifier());
        assertEquals(0.0D, xp(nobody));
        // The brewer also earned nothing here, since each brew in this test ran with no owner, a
        // cleared owner or another player.
        assertEquals(0.0D, xp(brewer));
    }
}
