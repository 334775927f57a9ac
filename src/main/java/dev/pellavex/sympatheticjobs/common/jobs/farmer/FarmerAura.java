/*
 * Runs a timed crop-growth effect for one player. cast scans the square around the player once for
 * growable crops, stores the dimension and each packed position as strings in an ActiveWindow on
 * the player's state, and reports the outcome. tick, given that window, works once per second
 * through a budgeted slice of the stored targets and advances crops that pass a random roll; the
 * window's start time decides which slice each second visits.
 */
package dev.pellavex.sympatheticjobs.common.jobs.farmer;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.ActiveWindow;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.pellavex.sympatheticjobs.common.util.SquareArea;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** Starts a server-authoritative crop-stage window; active work is budgeted by config. */
public final class FarmerAura {
    public static final String AURA_WINDOW = "farmer_aura";

    private FarmerAura() {
    }

    /**
     * Returns false without starting anything when the runtime is off, no growable crop is in
     * range, or addWindow rejects the window.
     */
    public static boolean cast(ServerPlayer player, int level) {
        if (!JobsRuntime.enabled()) {
            return false;
        }
        ServerLevel serverLevel = player.serverLevel();
        int radius = JobValues.farmerAuraRadius(level);
        int duration = JobValues.farmerAuraDurationTicks(level);
        // Example: a budget of 8 over a 600-tick window allows 4800 targets, clamped to 4095, so
        // with the dimension entry the window holds at most 4096 values.
        long theoreticalBudget = JobsServerConfig.AURA_TICK_BUDGET.get() * (long) Math.max(0, duration);
        // The window stores the dimension plus packed targets, so ticks need not rescan the area.
        int cap = (int) Math.max(1L, Math.min(4095L, theoreticalBudget));
        List<BlockPos> candidates = SquareArea.blocks(serverLevel, player.blockPosition(), radius, pos -> CropSupport.isGrowableCrop(serverLevel.getBlockState(pos)), Math.max(1, cap));
        if (candidates.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.sympatheticjobs.aura_no_crops"));
            return false;
        }
        JobsPlayerState state = JobsStateManager.get(player);
        long now = serverLevel.getGameTime();
        List<String> values = new ArrayList<>(candidates.size() + 1);
        values.add("dimension=" + serverLevel.dimension().location());
        candidates.forEach(pos -> values.add(Long.toString(pos.asLong())));
        if (!state.addWindow(new ActiveWindow(AURA_WINDOW, now, now + duration, List.of(), values))) {
            player.sendSystemMessage(Component.translatable("message.sympatheticjobs.too_many_active_windows"));
            return false;
        }
        player.sendSystemMessage(Component.translatable("message.sympatheticjobs.aura_started", candidates.size()));
        return true;
    }

    public static void tick(ServerPlayer player, ActiveWindow window, int level) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        ServerLevel serverLevel = player.serverLevel();
        // Work runs only on game ticks divisible by 20, once a second at the normal tick rate.
        if (serverLevel.getGameTime() % 20L != 0L) {
            return;
        }
        double chance = JobValues.farmerAuraChancePerSecond(level);
        int stages = JobValues.farmerAuraStages(level);
        int budget = JobsServerConfig.AURA_TICK_BUDGET.get();
        String dimension = "dimension=" + serverLevel.dimension().location();
        // A window cast in another dimension is ignored while the player stands in this one.
        if (window.values().stream().anyMatch(v -> v.startsWith("dimension=") && !v.equals(dimension))) {
            return;
        }
        List<String> targets = window.values().stream().filter(v -> !v.startsWith("dimension=")).toList();
        if (targets.isEmpty()) return;
        // The budget counts every target visited, including unparseable, unloaded, out-of-range
        // or failed rolls. Each second goes on where the last one stopped, so every stored target
        // gets its turn within the window.
        long second = Math.max(0L, (serverLevel.getGameTime() - window.startGameTime()) / 20L);
        // With 10 targets and a budget of 4, second 0 visits 0 to 3, second 1 visits 4 to 7, and
        // second 2 visits 8, 9, 0 and 1; bounding the loop by the list size keeps a target from
        // being visited twice in one second.
        int first = (int) (second * budget % targets.size());
        for (int i = 0; i < Math.min(budget, targets.size()); i++) {
            String packed = targets.get((first + i) % targets.size());
            BlockPos pos;
            try {
                pos = BlockPos.of(Long.parseLong(packed));
            } catch (NumberFormatException ignored) {
                continue;
            }
            // The radius comes from the current level and is checked against the player's current
            // position, so crops left behind are skipped; the random roll is drawn only for
            // loaded, in-range targets.
            if (serverLevel.isLoaded(pos) && SquareArea.contains(player.position(), JobValues.farmerAuraRadius(level), pos.getCenter()) && serverLevel.getRandom().nextDouble() < chance) {
                BlockState state = serverLevel.getBlockState(pos);
                // The block is read again because it may have matured or been replaced since the
                // cast.
                if (CropSupport.isGrowableCrop(state)) {
                    CropSupport.advanceStages(serverLevel, pos, state, stages);
                    serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 3, 0.25, 0.25, 0.25, 0.0);
                }
            }
        }
    }
}
