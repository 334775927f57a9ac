/*
 * Reacts to server-side crafts by rolling Artisan attributes onto eligible results and awarding
 * Artisan XP to players who hold the job. A quick-move craft uses three calls in order.
 * prepareQuickMove rolls the result ahead of time and registers the roll id with a copy of the
 * unrolled stack. The crafted event or commitPrepared then consumes that id instead of rolling
 * again. finishQuickMove closes the entry and puts the unrolled stack back if the prepared roll
 * was never taken.
 */
package dev.pellavex.sympatheticjobs.common.jobs.artisan;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookCraftContext;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Rolls Artisan attributes on crafted stacks and awards material XP, scaled by the crafted unit count. */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class ArtisanCraftHandler {
    private ArtisanCraftHandler() {}

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Fake players and disabled runtime are ignored, and only server players reach the state
        // lookups.
        if (!JobsRuntime.enabled() || !(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) return;
        ItemStack result = event.getCrafting();
        if (result.isEmpty() || ArtisanRollEngine.categoriesOf(result).isEmpty()) return;
        UUID rollId = result.get(JobsDataComponents.ARTISAN_ROLL.get());
        // consume is called only when a roll id is present. A true result means the roll came from
        // prepareQuickMove and must not be rolled again.
        boolean preparedQuickMove = rollId != null && ArtisanQuickMoveContext.consume(rollId);
        // A stack that already carries a roll not pending here has been rolled before; skip it.
        if (rollId != null && !preparedQuickMove) return;

        JobsPlayerState state = JobsStateManager.get(player);
        boolean isArtisan = state.hasUsableJob(JobId.ARTISAN);
        // Players without a usable Artisan job still get a roll, at level 0 with isArtisan false,
        // but earn no XP.
        int level = isArtisan ? state.progress(JobId.ARTISAN).level() : 0;

        if (!preparedQuickMove) ArtisanRollEngine.roll(result, level, isArtisan, player.getRandom());
        // The unit count comes from the cook craft context, so a batch craft is scaled by the
        // units originally produced.
        if (isArtisan) awardXp(player, result, event.getInventory(), CookCraftContext.originalUnitCount(player, result));
    }

    public static ArtisanQuickMoveContext.Entry prepareQuickMove(ServerPlayer player, ItemStack result) {
        // Returns null, so no context is opened, when the result already carries a roll or has no
        // Artisan categories.
        if (!JobsRuntime.enabled() || player == null || player instanceof FakePlayer || result == null || result.isEmpty()
                || result.has(JobsDataComponents.ARTISAN_ROLL.get()) || ArtisanRollEngine.categoriesOf(result).isEmpty()) return null;
        JobsPlayerState state = JobsStateManager.get(player);
        boolean isArtisan = state.hasUsableJob(JobId.ARTISAN);
        int level = isArtisan ? state.progress(JobId.ARTISAN).level() : 0;
        // The copy is taken before rolling so finishQuickMove can restore the exact unrolled
        // stack.
        ItemStack before = result.copy();
        ArtisanRollEngine.roll(result, level, isArtisan, player.getRandom());
        UUID rollId = result.get(JobsDataComponents.ARTISAN_ROLL.get());
        // If the roll left no id on the stack, nothing can be matched later, so no context is
        // opened.
        return rollId == null ? null : ArtisanQuickMoveContext.begin(rollId, before);
    }

    /** Restores the unrolled result if the prepared roll was never consumed and is still in the slot. */
    public static void finishQuickMove(ArtisanQuickMoveContext.Entry context, Slot resultSlot) {
        if (context == null) return;
        boolean consumed = context.consumed();
        // The consumed flag is read before close so the decision reflects the state at the end of
        // the quick move.
        ArtisanQuickMoveContext.close(context);
        if (!consumed && resultSlot != null) {
            ItemStack current = resultSlot.getItem();
            UUID currentRoll = current.get(JobsDataComponents.ARTISAN_ROLL.get());
            // The roll id must still match, so a slot that has since changed is left alone. A
            // fresh copy is written so the saved stack is never placed in the slot itself.
            if (context.rollId().equals(currentRoll)) resultSlot.setByPlayer(context.before().copy());
        }
    }

    /** Awards XP for a prepared quick-move roll once it is consumed. */
    public static void commitPrepared(ArtisanQuickMoveContext.Entry context, ServerPlayer player, double perUnit, int units) {
        // XP is granted only when this call successfully consumes the roll id and at least one
        // unit was produced.
        if (!JobsRuntime.enabled() || context == null || units <= 0 || !ArtisanQuickMoveContext.consume(context.rollId())) return;
        if (JobsStateManager.get(player).hasUsableJob(JobId.ARTISAN) && Double.isFinite(perUnit) && perUnit > 0.0D) {
            JobsStateManager.awardXp(player, JobId.ARTISAN, perUnit * units);
        }
    }

    private static void awardXp(ServerPlayer player, ItemStack result, Container inventory, int units) {
        double perUnit = ArtisanMaterials.xpPerUnit(result, inventory);
        if (perUnit <= 0.0D) return;
        // Units below 1 count as 1. A gold-tier result at 2.0 per unit gives 2.0 for 0 units and
        // 8.0 for 4 units.
        JobsStateManager.awardXp(player, JobId.ARTISAN, perUnit * Math.max(1, units));
    }
}
