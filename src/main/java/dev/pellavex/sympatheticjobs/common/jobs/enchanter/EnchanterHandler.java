/*
 * Hooks the Enchanter job into enchantment-table and anvil results. `boostTableResult` raises the
 * offered enchantment levels by a bonus derived from the player's Enchanter level. The two award
 * methods pass the cost and an item to `EnchanterXp.award`. Anvil XP is paid only when
 * `hasEnchantmentImprovement` finds a level gain. Every public entry point except the pure
 * comparison first checks `JobsRuntime.enabled()` and skips fake players.
 */
package dev.pellavex.sympatheticjobs.common.jobs.enchanter;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.util.FakePlayer;

/** Enchantment-table and anvil helpers for the Enchanter job. */
public final class EnchanterHandler {
    private EnchanterHandler() {}

    /** Raises non-denylisted enchantment levels by the player's Enchanter table bonus. */
    public static List<EnchantmentInstance> boostTableResult(ServerPlayer player,
                                                             List<EnchantmentInstance> original) {
        if (!JobsRuntime.enabled()) return original;
        // Fake players get no boost.
        if (player instanceof FakePlayer || original.isEmpty()) return original;
        // Players without a usable Enchanter job get the unchanged list back.
        JobsPlayerState state = JobsStateManager.get(player);
        if (!state.hasUsableJob(JobId.ENCHANTER)) return original;
        // The bonus comes from the job level, and a bonus of zero or less leaves the offer
        // untouched and returns the same list instance.
        int bonus = JobValues.enchanterTableBonus(state.progress(JobId.ENCHANTER).level());
        if (bonus <= 0) return original;
        // Builds a new list, so the caller's original list is never modified.
        List<EnchantmentInstance> boosted = new ArrayList<>(original.size());
        for (EnchantmentInstance instance : original) {
            // Denylisted enchantments keep their level.
            if (instance.enchantment.is(EnchanterCombineHandler.DENYLIST)) {
                boosted.add(instance);
                continue;
            }
            // The sum is computed as a long and then capped, so it cannot overflow an int. For
            // example, level 3 with bonus 2 gives 5 unless the cap is lower. A negative level
            // counts as 0.
            int level = (int) Math.min(JobLevelTables.ENCHANT_LEVEL_CAP, Math.max(0L, instance.level) + bonus);
            boosted.add(new EnchantmentInstance(instance.enchantment, level));
        }
        return boosted;
    }

    /** Awards Enchanter XP for an enchantment-table use. */
    public static void awardTableXp(ServerPlayer player, int selectedCost, ItemStack input) {
        if (!JobsRuntime.enabled()) return;
        // A zero or negative cost, or an empty input, earns nothing. XP is scaled by the input
        // item's material.
        if (player instanceof FakePlayer || selectedCost <= 0 || input.isEmpty()) return;
        EnchanterXp.award(player, selectedCost, input);
    }

    /** True when an anvil output has an enchantment above the input's current max. */
    public static boolean hasEnchantmentImprovement(ItemStack input, ItemStack output) {
        // Either stack being empty means no anvil result to judge.
        if (input.isEmpty() || output.isEmpty()) return false;
        // Each output level is compared with the higher of the input's applied and stored level.
        ItemEnchantments inputApplied = input.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments inputStored = input.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments outputApplied = output.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments outputStored = output.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Enchantments absent from the input count as level 0, so any new enchantment counts as an
        // improvement. Input Sharpness III becoming Sharpness IV returns true. A book with stored
        // Sharpness V producing Sharpness V returns false.
        return Stream.concat(outputApplied.entrySet().stream(), outputStored.entrySet().stream())
                .anyMatch(e -> e.getIntValue() > Math.max(
                        inputApplied.getLevel(e.getKey()), inputStored.getLevel(e.getKey())));
    }

    /** Awards Enchanter XP for an anvil result that improves an enchantment. */
    public static void awardAnvilXp(ServerPlayer player, int originalCost,
                                    ItemStack input, ItemStack output) {
        if (!JobsRuntime.enabled() || player instanceof FakePlayer
                || originalCost <= 0 || !hasEnchantmentImprovement(input, output)) return;
        // Unlike table XP, anvil XP scales by the output item's material and uses the cost before
        // any discount.
        EnchanterXp.award(player, originalCost, output);
    }
}
