package dev.pellavex.sympatheticjobs.common.jobs.artisan;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Per-thread stack of quick-move entries. Each entry remembers a roll id and a copy of the stack before the move,
 * and can be consumed once for its roll id.
 */
public final class ArtisanQuickMoveContext {
    /**
     * One stack per thread so nested quick moves pair with their own entries. The thread-local is
     * removed when the stack empties.
     */
    private static final ThreadLocal<ArrayDeque<Entry>> ACTIVE = new ThreadLocal<>();

    private ArtisanQuickMoveContext() {}

    public static final class Entry {
        private final UUID rollId;
        private final ItemStack before;
        private boolean consumed;

        private Entry(UUID rollId, ItemStack before) {
            this.rollId = rollId;
            // Copied so later changes to the moving stack leave this snapshot intact.
            this.before = before.copy();
        }

        UUID rollId() {
            return rollId;
        }

        ItemStack before() {
            return before;
        }

        boolean consumed() {
            return consumed;
        }

        /**
         * One-shot: a second consume with the same roll id returns false.
         */
        private boolean consume(UUID candidate) {
            if (!consumed && rollId.equals(candidate)) {
                consumed = true;
                return true;
            }
            return false;
        }
    }

    static Entry begin(UUID rollId, ItemStack before) {
        Entry entry = new Entry(rollId, before);
        ArrayDeque<Entry> stack = ACTIVE.get();
        if (stack == null) {
            stack = new ArrayDeque<>();
            ACTIVE.set(stack);
        }
        stack.push(entry);
        return entry;
    }

    static boolean consume(UUID rollId) {
        ArrayDeque<Entry> stack = ACTIVE.get();
        // Only the most recently begun entry can be consumed; an outer entry is ignored while an
        // inner one is open.
        Entry current = stack == null ? null : stack.peek();
        return current != null && current.consume(rollId);
    }

    static void close(Entry entry) {
        if (entry == null) {
            return;
        }
        ArrayDeque<Entry> stack = ACTIVE.get();
        if (stack == null) {
            return;
        }
        // Entries may close out of order; remove this one wherever it sits.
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
