/*
 * Each begin pushes an Entry onto a deque held per thread. The entry keeps copies of the result
 * before and after quality rolling, the extra stacks, and the Cook XP. consume tests the taken
 * result against the top entry only and records how many units moved; close pops the entry.
 * Callers must pair begin with close on the same thread. While crafts are nested, the innermost
 * entry is the one that matches.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Per-thread stack of prepared food crafts whose extras and Cook XP are committed once the result is taken. */
public final class CookCraftContext {
    /**
     * Created lazily in begin and removed by close once empty, so an idle thread holds no deque.
     */
    private static final ThreadLocal<ArrayDeque<Entry>> ACTIVE = new ThreadLocal<>();

    private CookCraftContext() {
    }

    /**
     * Snapshot of one prepared craft. It is consumed at most once, and what it commits depends on
     * how much of the prepared stack was taken.
     */
    public static final class Entry {
        private final UUID playerId;
        private final ItemStack before;
        private final ItemStack expected;
        private final List<ItemStack> extras;
        private final double totalCookXp;
        private final double primaryCookXpPerUnit;
        private boolean consumed;
        /**
         * -1 means nothing was consumed. Otherwise it holds the count of the stack that was taken.
         */
        private int transferredCount = -1;

        private Entry(UUID playerId, ItemStack before, ItemStack expected, List<ItemStack> extras,
                      double totalCookXp, double primaryCookXpPerUnit) {
            this.playerId = playerId;
            // Copies keep the snapshots fixed while the live result slot changes.
            this.before = before.copy();
            this.expected = expected.copy();
            this.extras = extras.stream().map(ItemStack::copy).toList();
            // NaN and infinite values become 0, and so do negative values.
            this.totalCookXp = finiteNonNegative(totalCookXp);
            this.primaryCookXpPerUnit = finiteNonNegative(primaryCookXpPerUnit);
        }

        ItemStack before() { return before; }
        ItemStack expected() { return expected; }
        List<ItemStack> extras() { return extras; }
        double cookXp() { return totalCookXp; }

        /**
         * Extras are committed only for a full take. With 4 expected, taking 4 returns the extras
         * and taking 2 returns an empty list.
         */
        List<ItemStack> committedExtras() {
            return transferredCount == expected.getCount() ? extras : List.of();
        }

        /**
         * A full take pays the total, which includes the XP of the extra units. A partial take
         * pays the primary rate per unit, so 1.5 per unit with 2 taken gives 3.0. Nothing consumed
         * gives 0.
         */
        double committedCookXp() {
            if (transferredCount < 0) return 0;
            return transferredCount == expected.getCount()
                    ? totalCookXp
                    : primaryCookXpPerUnit * transferredCount;
        }

        boolean consumed() { return consumed; }

        /**
         * The count before rolling split the stack, at least 1.
         */
        int originalUnits() {
            return Math.max(1, before.getCount());
        }

        /**
         * Requires the same player, the same item, and an equal FOOD_QUALITY component, where both
         * being absent counts as equal. The candidate count must be between 1 and the expected
         * count. Two empty stacks match; if only one is empty they do not.
         */
        private boolean matches(UUID candidatePlayer, ItemStack candidate) {
            if (candidatePlayer == null || !playerId.equals(candidatePlayer)
                    || candidate == null || expected.getItem() != candidate.getItem()
                    || !Objects.equals(expected.get(JobsDataComponents.FOOD_QUALITY.get()),
                    candidate.get(JobsDataComponents.FOOD_QUALITY.get()))) {
                return false;
            }
            if (expected.isEmpty() || candidate.isEmpty()) return expected.isEmpty() && candidate.isEmpty();
            return candidate.getCount() > 0 && candidate.getCount() <= expected.getCount();
        }

        /**
         * Single use: once consumed, later calls return false even for a matching result.
         */
        private boolean consume(UUID candidatePlayer, ItemStack candidate) {
            if (consumed || !matches(candidatePlayer, candidate)) {
                return false;
            }
            consumed = true;
            transferredCount = candidate.getCount();
            return true;
        }

        /**
         * A full take stands for the original count before extras were split off; a partial take
         * stands for its own count. With before at 4 and expected at 3, taking 3 reports 4 and
         * taking 2 reports 2.
         */
        private int representedUnits(ItemStack candidate) {
            return candidate.getCount() == expected.getCount() ? originalUnits() : Math.max(1, candidate.getCount());
        }

        private static double finiteNonNegative(double value) {
            return Double.isFinite(value) ? Math.max(0, value) : 0;
        }
    }

    /**
     * Derives the primary per-unit rate by dividing the total by the expected count, so 6.0 over 3
     * gives 2.0. An empty expected stack divides by 1.
     */
    static Entry begin(ServerPlayer player, ItemStack before, ItemStack expected, List<ItemStack> extras, double cookXp) {
        double primaryPerUnit = cookXp / Math.max(1, expected.getCount());
        return begin(player.getUUID(), before, expected, extras, cookXp, primaryPerUnit);
    }

    static Entry begin(ServerPlayer player, ItemStack before, ItemStack expected, List<ItemStack> extras,
                       double cookXp, double primaryCookXpPerUnit) {
        return begin(player.getUUID(), before, expected, extras, cookXp, primaryCookXpPerUnit);
    }

    static Entry begin(UUID playerId, ItemStack before, ItemStack expected, List<ItemStack> extras, double cookXp) {
        double primaryPerUnit = cookXp / Math.max(1, expected.getCount());
        return begin(playerId, before, expected, extras, cookXp, primaryPerUnit);
    }

    /**
     * Pushes onto the top, so this entry hides any outer entry until it is closed.
     */
    static Entry begin(UUID playerId, ItemStack before, ItemStack expected, List<ItemStack> extras,
                       double cookXp, double primaryCookXpPerUnit) {
        Entry entry = new Entry(playerId, before, expected, extras, cookXp, primaryCookXpPerUnit);
        ArrayDeque<Entry> stack = ACTIVE.get();
        if (stack == null) {
            stack = new ArrayDeque<>();
            ACTIVE.set(stack);
        }
        stack.push(entry);
        return entry;
    }

    static Entry consume(ServerPlayer player, ItemStack result) {
        return consume(player == null ? null : player.getUUID(), result);
    }

    /**
     * Only the top entry is tried. It returns null when no entry is active, when the player is
     * null, or when the result does not match. A failed match leaves the entry unconsumed.
     */
    static Entry consume(UUID playerId, ItemStack result) {
        ArrayDeque<Entry> stack = ACTIVE.get();
        Entry current = stack == null ? null : stack.peek();
        return current != null && current.consume(playerId, result) ? current : null;
    }

    static boolean hasActive() {
        ArrayDeque<Entry> stack = ACTIVE.get();
        return stack != null && !stack.isEmpty();
    }

    /** Units this result stands for: the original crafted count when the whole prepared stack is taken. */
    public static int originalUnitCount(ServerPlayer player, ItemStack result) {
        return originalUnitCount(player == null ? null : player.getUUID(), result);
    }

    /**
     * Without a matching top entry it falls back to the result's own count, at least 1, or 1 for a
     * null result.
     */
    static int originalUnitCount(UUID playerId, ItemStack result) {
        ArrayDeque<Entry> stack = ACTIVE.get();
        Entry current = stack == null ? null : stack.peek();
        return current != null && current.matches(playerId, result)
                ? current.representedUnits(result)
                : Math.max(1, result == null ? 1 : result.getCount());
    }

    /**
     * Closing in order pops the top. Closing out of order removes the entry from the middle and
     * leaves the newer entries in place.
     */
    static void close(Entry entry) {
        if (entry == null) {
            return;
        }
        ArrayDeque<Entry> stack = ACTIVE.get();
        if (stack == null) {
            return;
        }
        if (stack.peek() == entry) {
            stack.pop();
        } else {
            stack.removeFirstOccurrence(entry);
        }
        if (stack.isEmpty()) {
            ACTIVE.remove();
        }
    }
}
