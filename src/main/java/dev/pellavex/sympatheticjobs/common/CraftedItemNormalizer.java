package dev.pellavex.sympatheticjobs.common;

import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanRollEngine;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQualityData;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.item.ItemAttributeGrant;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps the crafted-buff components ({@code food_quality} and
 * {@code artisan_roll}) on item stacks consistent.
 * <p>
 * Food quality is reduced to its canonical form and removed entirely when it
 * is neutral. An artisan roll only stays on a stack while the stack carries an
 * attribute grant from that same roll; otherwise it is reset to the normal
 * roll. Player inventory is normalized every 20 ticks by the tick handler.
 */
public final class CraftedItemNormalizer {

    private CraftedItemNormalizer() {
    }

    public static void normalizeInventory(ServerPlayer player) {
        if (player == null) return;
        Inventory inv = player.getInventory();
        // Includes armor and offhand slots.
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            normalize(inv.getItem(slot));
        }
    }

    /**
     * Normalizes the buff components of one stack in place. No-op for empty
     * stacks and stacks without these components.
     */
    static void normalize(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;

        FoodQualityData quality = stack.get(JobsDataComponents.FOOD_QUALITY.get());
        if (quality != null) {
            FoodQualityData canonical = quality.canonical();
            // Neutral quality is removed rather than stored.
            if (canonical.isStackNeutral()) {
                stack.remove(JobsDataComponents.FOOD_QUALITY.get());
            } else if (!canonical.equals(quality)) {
                stack.set(JobsDataComponents.FOOD_QUALITY.get(), canonical);
            }
        }

        UUID roll = stack.get(JobsDataComponents.ARTISAN_ROLL.get());
        // A missing roll, or one that is already the normal roll, needs no grant check.
        if (roll == null || ArtisanRollEngine.NORMAL_ROLL_ID.equals(roll)) return;
        // Only a grant from THIS roll keeps it; grants from other sources or
        // from an earlier roll don't count.
        if (!SympatheticAttributesApi.isReady()) {
            // While the attributes API is not ready the grants can't be checked, so the roll is
            // left as it is rather than reset.
            return;
        }
        // The trailing slash makes the path hold the whole roll UUID, as in "artisan/<roll>/...".
        // A grant whose path only shares the start of the UUID does not match.
        String expectedPrefix = "artisan/" + roll + "/";
        boolean rollHasMatchingGrant = SympatheticAttributesApi.items()
                .componentGrants(stack).stream()
                .map(ItemAttributeGrant::sourceId)
                .anyMatch(sid -> sid.getNamespace().equals("sympatheticjobs")
                        && sid.getPath().startsWith(expectedPrefix));
        if (!rollHasMatchingGrant) {
            stack.set(JobsDataComponents.ARTISAN_ROLL.get(), ArtisanRollEngine.NORMAL_ROLL_ID);
        }
    }
}
