/*
 * Tracks a single take from a modded smithing menu's result slot, so that artisan XP is granted
 * only when the take really used up materials. prepare checks the config and mod guards, confirms
 * the click is on the result slot, reads ingredient amounts reflectively, picks matching inventory
 * stacks and pushes an Entry onto a per-thread stack. beforeTake and completedTake find that Entry
 * by slot and player. beforeTake checks that the recipe is still selected and counts the units
 * taken; completedTake confirms consumption and commits the XP. finish must receive the Entry that
 * prepare returned, so it can pop it and close the artisan quick-move state.
 */
package dev.pellavex.sympatheticjobs.common.jobs.artisan;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModList;

/**
 * Version-tolerant adapter for Tensura's smithing bench.
 *
 * <p>Recipe ingredient amounts are read reflectively. Missing or incompatible members leave the
 * production untouched.</p>
 */
public final class TensuraSmithingAdapter {
    /**
     * Per-thread stack of pending takes, so that nested prepares on one thread each push their own
     * Entry; current only ever looks at the top one.
     */
    private static final ThreadLocal<ArrayDeque<Entry>> ACTIVE = new ThreadLocal<>();
    /**
     * Set by the first reflective failure, so the warning is logged once and later failures return
     * null without logging.
     */
    private static boolean warned;
    /**
     * Caches the public no-argument getIngredientAmount method per recipe class; for a class
     * without it, get throws IllegalStateException, which prepare catches.
     */
    private static final ClassValue<Method> INGREDIENT_AMOUNT_GETTER = new ClassValue<>() {
        @Override protected Method computeValue(Class<?> type) {
            try { return type.getMethod("getIngredientAmount"); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
    };

    private TensuraSmithingAdapter() { }

    /**
     * One pending take: the menu, slot and player it belongs to, the recipe chosen at prepare
     * time, the artisan quick-move entry, the selected materials and the XP per unit. beforeTake
     * fills in takenUnits and accepted.
     */
    public static final class Entry {
        private final TensuraSmithingAccess menu;
        private final Slot slot;
        private final ServerPlayer player;
        private final ItemStack prepared;
        private final RecipeHolder<?> recipe;
        private final ArtisanQuickMoveContext.Entry artisan;
        private final IngredientUse inputs;
        private final double perUnit;
        private int takenUnits;
        private boolean accepted;

        private Entry(TensuraSmithingAccess menu, Slot slot, ServerPlayer player, RecipeHolder<?> recipe,
                      ArtisanQuickMoveContext.Entry artisan, IngredientUse inputs, double perUnit) {
            this.menu = menu; this.slot = slot; this.player = player; this.recipe = recipe;
            // prepared captures the result stack as it was at prepare time; beforeTake compares
            // its count with the artisan entry's before stack to count units.
            this.prepared = slot.getItem(); this.artisan = artisan; this.inputs = inputs; this.perUnit = perUnit;
        }
    }

    /**
     * before holds copies of every inventory slot as it was before the take, used holds how many
     * items the recipe needs from each slot, and ingredients holds copies of the selected
     * portions.
     */
    public record IngredientUse(List<ItemStack> before, int[] used, List<ItemStack> ingredients) {
        public SimpleContainer selectedMaterials() { return new SimpleContainer(ingredients.toArray(ItemStack[]::new)); }
        /**
         * True when each slot with a nonzero use lost at least that many items. A slot that now
         * holds a different item counts as fully emptied. Example: before 10 iron, used 3, now 8
         * iron means 2 removed, which is less than 3, so false.
         */
        public boolean consumedBy(Container inventory) {
            for (int i = 0; i < used.length; i++) {
                if (used[i] == 0) continue;
                ItemStack now = inventory.getItem(i);
                int remaining = ItemStack.isSameItemSameComponents(before.get(i), now) ? now.getCount() : 0;
                if (before.get(i).getCount() - remaining < used[i]) return false;
            }
            return true;
        }
    }

    /** Selects the inventory materials the recipe consumes. Returns {@code null} if the inventory cannot satisfy the recipe. */
    public static IngredientUse selectIngredients(Container inventory, List<Ingredient> ingredients, List<Integer> amounts) {
        // Inventory stacks are copied first, so the snapshot later compared by consumedBy is not
        // affected by the craft itself.
        List<ItemStack> before = new ArrayList<>();
        int[] available = new int[inventory.getContainerSize()];
        int[] used = new int[available.length];
        List<ItemStack> selected = new ArrayList<>();
        for (int slot = 0; slot < available.length; slot++) { ItemStack stack = inventory.getItem(slot).copy(); before.add(stack); available[slot] = stack.getCount(); }
        // Greedy scan: each ingredient takes from slots in index order, and available tracks what
        // is left for later ingredients. Example: a need of 5 with 3 matching in slot 0 and 4 in
        // slot 2 takes 3 then 2, leaving 2 in slot 2.
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            if (ingredient.isEmpty()) continue;
            // A missing or negative amount becomes 0, which stops the loop on the next line, so
            // later ingredients are not required.
            int needed = i < amounts.size() ? Math.max(0, amounts.get(i)) : 0;
            if (needed == 0) break; // A zero amount ends the ingredient list.
            for (int slot = 0; slot < available.length && needed > 0; slot++) {
                if (available[slot] <= 0 || !ingredient.test(before.get(slot))) continue;
                int take = Math.min(needed, available[slot]);
                selected.add(before.get(slot).copyWithCount(take)); used[slot] += take; available[slot] -= take; needed -= take;
            }
            // One unmet ingredient makes the whole recipe unsatisfiable.
            if (needed > 0) return null;
        }
        return new IngredientUse(List.copyOf(before), used, List.copyOf(selected));
    }

    /** Returns a transaction when Tensura is active and the click targets its output. */
    public static Entry prepare(AbstractContainerMenu menu, Slot slot, ServerPlayer player) {
        // Returns null unless jobs are enabled, the bench option is on, the mod is loaded, the
        // menu implements the access interface, the slot is its result slot and the menu reports
        // it can craft.
        if (!JobsRuntime.enabled() || !JobsServerConfig.ARTISAN_TENSURA_SMITHING_BENCH_ENABLED.get()
                || !ModList.get().isLoaded("tensura") || !(menu instanceof TensuraSmithingAccess access)
                || slot != access.sympatheticjobs$resultSlot() || !access.sympatheticjobs$canCraft()) return null;
        RecipeHolder<?> recipe = access.sympatheticjobs$selectedRecipe();
        if (recipe == null) return null;
        try {
            Recipe<?> value = recipe.value();
            Object data = INGREDIENT_AMOUNT_GETTER.get(value.getClass()).invoke(value);
            if (!(data instanceof List<?> raw)) return null;
            // Non-numeric entries become 0, which ends the ingredient list in selectIngredients.
            List<Integer> amounts = raw.stream().map(v -> v instanceof Number n ? n.intValue() : 0).toList();
            IngredientUse inputs = selectIngredients(player.getInventory(), value.getIngredients(), amounts);
            // Players with infinite materials continue with an empty selection; completedTake
            // skips the consumption check for them.
            if (inputs == null && !player.hasInfiniteMaterials()) return null;
            if (inputs == null) inputs = new IngredientUse(List.of(), new int[0], List.of());
            double perUnit = ArtisanMaterials.xpPerUnit(slot.getItem(), inputs.selectedMaterials());
            // When the selected materials give no XP value, the configured XP for unknown
            // materials is used instead.
            if (perUnit <= 0.0D) perUnit = JobsServerConfig.ARTISAN_TENSURA_UNKNOWN_MATERIAL_XP.get();
            ArtisanQuickMoveContext.Entry artisan = ArtisanCraftHandler.prepareQuickMove(player, slot.getItem());
            // No Entry is pushed when the artisan handler declines, so finish has nothing to pop.
            if (artisan == null) return null;
            Entry entry = new Entry(access, slot, player, recipe, artisan, inputs, perUnit);
            ArrayDeque<Entry> stack = ACTIVE.get(); if (stack == null) ACTIVE.set(stack = new ArrayDeque<>()); stack.push(entry); return entry;
        } catch (ReflectiveOperationException | IllegalStateException e) {
            if (!warned) { warned = true; SympatheticJobs.LOGGER.warn("Tensura smithing adapter unavailable; leaving this production unchanged", e); }
            return null;
        }
    }

    /** Checks that the selected recipe is unchanged and still craftable, and records the units being taken. */
    public static void beforeTake(Slot slot, Player player, ItemStack taken) {
        Entry entry = current(slot, player); if (entry == null) return;
        RecipeHolder<?> selected = entry.menu.sympatheticjobs$selectedRecipe();
        // The take is accepted only if the same recipe id is still selected and the menu can still
        // craft.
        entry.accepted = selected != null && selected.id().equals(entry.recipe.id()) && entry.menu.sympatheticjobs$canCraft();
        // Units are the larger of the taken count and the drop from the artisan before count to
        // the prepared count, capped at the before count. Example: before 4, prepared 4, taken 1
        // gives min(4, max(1, 0)) = 1.
        entry.takenUnits = Math.min(entry.artisan.before().getCount(),
                Math.max(taken.getCount(), entry.artisan.before().getCount() - entry.prepared.getCount()));
    }

    /** Commits the prepared XP once the take was accepted and the materials were consumed. */
    public static void completedTake(Slot slot, Player player) {
        Entry entry = current(slot, player); if (entry == null || !entry.accepted || entry.takenUnits <= 0) return;
        // XP is committed only if every slot the recipe needed lost at least the selected amount.
        if (!player.hasInfiniteMaterials() && !entry.inputs.consumedBy(player.getInventory())) return;
        ArtisanCraftHandler.commitPrepared(entry.artisan, entry.player, entry.perUnit, entry.takenUnits);
        // Cleared so that a repeated completedTake for the same Entry does not commit twice.
        entry.accepted = false;
    }

    private static Entry current(Slot slot, Player player) {
        // Only the top Entry is matched, and only when it has the same slot and player instances.
        ArrayDeque<Entry> stack = ACTIVE.get(); Entry entry = stack == null ? null : stack.peek();
        return entry != null && entry.slot == slot && entry.player == player ? entry : null;
    }

    /**
     * Removes the given Entry wherever it is in the stack, drops the thread-local once the stack
     * is empty, then always closes the artisan quick-move state.
     */
    public static void finish(Entry entry) {
        if (entry == null) return;
        ArrayDeque<Entry> stack = ACTIVE.get();
        if (stack != null) {
            stack.removeFirstOccurrence(entry); if (stack.isEmpty()) ACTIVE.remove();
        }
        ArtisanCraftHandler.finishQuickMove(entry.artisan, entry.slot);
    }
}
