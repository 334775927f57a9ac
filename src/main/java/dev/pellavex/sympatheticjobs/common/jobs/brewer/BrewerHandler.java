/*
 * Rewrites brewed potions and sets brew time according to the brew owner's snapshot. brewTime runs
 * when a brew starts: it calls beginBrew to promote the pending owner, then scales the ticks.
 * onBrewFinished reads the active snapshot for each result bottle. It replaces the contents with
 * scaled effects and no potion reference, keeps the displayed name, stores the original potion in
 * a component, marks the bottle scaled and awards brewer XP to an online owner.
 * inferLegacyRecipeBase works backward for bottles without a potion reference, trying every
 * registered potion at every scale level.
 */
package dev.pellavex.sympatheticjobs.common.jobs.brewer;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

public final class BrewerHandler {
    private static final UUID LEGACY_MATCH_OWNER = new UUID(0L, 0L);

    private BrewerHandler() { }
    public static void onBrewFinished(ServerLevel level, BrewingStandBlockEntity stand, ItemStack result) {
        if (!JobsRuntime.enabled()) return;
        var snapshot = BrewOwnership.get(stand);
        PotionContents contents = result.get(DataComponents.POTION_CONTENTS);
        if (contents == null) return;
        // With no owner, bottles that still reference a potion lose the scaled marker and the
        // stored base.
        if (snapshot == null) {
            if (contents.potion().isPresent()) {
                result.remove(JobsDataComponents.POTION_SCALED.get());
                result.remove(JobsDataComponents.POTION_RECIPE_BASE.get());
            }
            return;
        }
        if (Boolean.TRUE.equals(result.get(JobsDataComponents.POTION_SCALED.get())) && contents.potion().isEmpty()) return; // defensive idempotency guard
        List<MobEffectInstance> effects = new ArrayList<>();
        for (var instance : contents.getAllEffects()) effects.add(scale(instance, snapshot));
        if (effects.isEmpty()) return;
        boolean hadCustomName = result.has(DataComponents.CUSTOM_NAME);
        // The name is copied before the contents change, so the bottle keeps the name it showed;
        // it is set as a custom name only if none existed.
        Component displayedName = result.getHoverName().copy();
        Holder<Potion> recipeBase = contents.potion().orElse(null);
        // The potion reference is emptied, so the bottle's effects come only from the scaled
        // custom list.
        result.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), contents.customColor(), List.copyOf(effects)));
        if (!hadCustomName) result.set(DataComponents.CUSTOM_NAME, displayedName);
        if (recipeBase == null) result.remove(JobsDataComponents.POTION_RECIPE_BASE.get());
        else result.set(JobsDataComponents.POTION_RECIPE_BASE.get(), recipeBase);
        result.set(JobsDataComponents.POTION_SCALED.get(), Boolean.TRUE);
        ServerPlayer owner = BrewOwnership.resolve(level, snapshot);
        // XP is awarded only to an owner who is online in this level and has brewer level above 0.
        if (owner != null && snapshot.isBrewer()) JobsStateManager.awardXp(owner, JobId.BREWER, JobValues.brewerXpPerBottle(snapshot.level()));
    }
    /**
     * Non-brewers get the duration divided by a divisor and the displayed level halved, rounding
     * up: amplifier 0 or 1 becomes 0, and amplifier 3 (level IV) gives 5/2 = 2, so amplifier 1.
     * Brewers get the displayed level multiplied: amplifier 1 times 2 gives 4, so amplifier 3.
     * Amplifiers are clamped to 0..255.
     */
    static MobEffectInstance scale(MobEffectInstance instance, BrewOwnership.Snapshot snapshot) {
        boolean instant = instance.getEffect().value().isInstantenous();
        if (!snapshot.isBrewer()) {
            int duration = safeDuration(instance, instant, 1, JobLevelTables.NON_BREWER_DURATION_DIVISOR);
            long displayedLevel = (instance.getAmplifier() + 2L) / 2L;
            int amplifier = clampAmplifier(displayedLevel - 1L);
            return new MobEffectInstance(instance.getEffect(), duration, amplifier, instance.isAmbient(), instance.isVisible(), instance.showIcon());
        }
        long displayedLevel = (instance.getAmplifier() + 1L) * JobValues.brewerEffectLevelMultiplier(snapshot.level());
        int amplifier = clampAmplifier(displayedLevel - 1L);
        int duration = safeDuration(instance, instant, JobValues.brewerDurationMultiplier(snapshot.level()), 1);
        return new MobEffectInstance(instance.getEffect(), duration, amplifier, instance.isAmbient(), instance.isVisible(), instance.showIcon());
    }
    private static int safeDuration(MobEffectInstance instance, boolean instant, int multiplier, int divisor) {
        // Instantaneous and infinite effects keep their duration unchanged.
        if (instant || instance.isInfiniteDuration()) return instance.getDuration();
        // Long arithmetic avoids overflow, and a multiplier or divisor below 1 counts as 1. The
        // result is at least 1 tick and at most Integer.MAX_VALUE; for example, 3600 ticks times 3
        // gives 10800.
        long scaled = (long) instance.getDuration() * Math.max(1, multiplier) / Math.max(1, divisor);
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, scaled));
    }
    private static int clampAmplifier(long amplifier) {
        return (int) Math.max(0L, Math.min(255L, amplifier));
    }
    /** Infers the potion a bottle without a stored potion was brewed from; {@code null} when none or ambiguous. */
    public static Holder<Potion> inferLegacyRecipeBase(PotionBrewing brewing, ItemStack bottle, ItemStack ingredient) {
        PotionContents contents = bottle.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        if (contents.potion().isPresent()) return contents.potion().get();
        List<MobEffectInstance> actual = new ArrayList<>();
        contents.getAllEffects().forEach(actual::add);
        if (actual.isEmpty()) return null;

        Holder<Potion> match = null;
        for (Holder.Reference<Potion> candidate : BuiltInRegistries.POTION.holders().toList()) {
            var baseEffects = candidate.value().getEffects();
            // Only potions with effects, and with as many effects as the bottle, can be
            // candidates.
            if (baseEffects.isEmpty() || baseEffects.size() != actual.size()) continue;
            ItemStack recipeView = PotionContents.createItemStack(bottle.getItem(), candidate);
            // The candidate, placed in this bottle's item, must be a valid input for the
            // ingredient.
            if (!brewing.hasPotionMix(recipeView, ingredient) && !brewing.hasContainerMix(recipeView, ingredient)) continue;
            if (!couldProduceLegacyEffects(baseEffects, actual)) continue;
            if (match != null && !match.is(candidate)) return null; // Ambiguous: more than one base fits.
            match = candidate;
        }
        return match;
    }

    /** Checks a non-brewer and every brewer level up to the configured cap, bounded to 256. */
    private static boolean couldProduceLegacyEffects(List<MobEffectInstance> base, List<MobEffectInstance> actual) {
        // Tries the non-brewer scaling first, then each brewer level; scale reads only the level,
        // so the owner in these snapshots does not affect the result.
        if (effectListsMatch(base, actual, new BrewOwnership.Snapshot(LEGACY_MATCH_OWNER, 0))) return true;
        // The configured max level is bounded to 1..256.
        int maxLevel = Math.max(1, Math.min(256, JobsServerConfig.xpFormula().maxLevel()));
        for (int level = 1; level <= maxLevel; level++) {
            if (effectListsMatch(base, actual, new BrewOwnership.Snapshot(LEGACY_MATCH_OWNER, level))) return true;
        }
        return false;
    }

    private static boolean effectListsMatch(List<MobEffectInstance> base, List<MobEffectInstance> actual, BrewOwnership.Snapshot snapshot) {
        // used stops one actual effect from matching two base effects. Because the caller requires
        // equal sizes, a full match pairs every effect with the same effect, amplifier and
        // duration.
        boolean[] used = new boolean[actual.size()];
        for (MobEffectInstance source : base) {
            MobEffectInstance expected = scale(source, snapshot);
            boolean found = false;
            for (int index = 0; index < actual.size(); index++) {
                MobEffectInstance candidate = actual.get(index);
                if (used[index] || !candidate.is(expected.getEffect())
                        || candidate.getAmplifier() != expected.getAmplifier()
                        || candidate.getDuration() != expected.getDuration()) continue;
                used[index] = true; found = true; break;
            }
            if (!found) return false;
        }
        return true;
    }
    public static int brewTime(BrewingStandBlockEntity stand, int vanillaTicks) {
        if (!JobsRuntime.enabled()) return vanillaTicks;
        // The ingredient in slot 3 is compared with the pending record, so a brew started with a
        // different ingredient does not take the pending owner.
        var snapshot = BrewOwnership.beginBrew(stand, stand.getItem(3));
        if (snapshot == null) return vanillaTicks; // no recorded owner: vanilla brew time
        // Non-brewers brew slower by a multiplier. Brewers divide the ticks by their speed
        // multiplier, rounding up, with a minimum of 1: 400 ticks at 3x gives 133.3, so 134.
        if (!snapshot.isBrewer()) return vanillaTicks * JobLevelTables.NON_BREWER_SPEED_DIVISOR;
        return Math.max(1, (int) Math.ceil((double) vanillaTicks / JobValues.brewerSpeedMultiplier(snapshot.level())));
    }
}
