/*
 * Keeps a hunger drain per player that stacks and then runs out. apply starts the effect or raises
 * its level for a server player. The post-tick handler removes food points at intervals that get
 * shorter as the level rises, and drops the entry once it expires. Both work through the shared
 * STATES map, which is keyed by player UUID; levelOf reads that map and clear removes a player's
 * entry.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "sympatheticjobs")
public final class BadTasteEffect {
    /**
     * Food points taken on each pulse; the food level is floored at 0, so a pulse never makes it
     * negative.
     */
    private static final int FOOD_PER_PULSE = 2;

    /**
     * expiresAt and nextPulseAt are absolute game-time ticks, compared against the level's
     * getGameTime.
     */
    private record State(int level, long expiresAt, long nextPulseAt) {
    }

    /**
     * An entry stays until a tick sees it expired or clear removes it; levelOf reports 0 for a
     * player with no entry.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private BadTasteEffect() {
    }

    /**
     * Only server players are tracked. Eating again before expiry raises the level by one, up to
     * the configured maximum; otherwise the level resets to 1. Each call restarts the duration and
     * schedules the first pulse from now, so eating repeatedly also pushes back the next drain.
     */
    public static void apply(LivingEntity eater) {
        if (!(eater instanceof ServerPlayer player)) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        State existing = STATES.get(player.getUUID());
        int maxLevel = JobsServerConfig.BAD_TASTE_MAX_LEVEL.get();
        int level = 1;
        // An entry that has already expired but was not yet swept by a tick is treated as absent,
        // giving level 1.
        if (existing != null && now < existing.expiresAt()) {
            level = Math.min(maxLevel, existing.level() + 1);
        }
        long expires = now + JobLevelTables.BAD_TASTE_DURATION_TICKS;
        STATES.put(player.getUUID(), new State(level, expires, now + pulseInterval(level)));
    }

    /**
     * Integer division, with level and result each clamped to at least 1: level 1 gives 30 s = 600
     * ticks, level 2 gives 15 s = 300, level 4 gives 30/4 = 7 s = 140, and level 31 or higher
     * gives 0, raised to 1 s = 20 ticks.
     */
    public static long pulseInterval(int level) {
        long seconds = Math.max(1L, 30L / Math.max(1, level));
        return seconds * 20L;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        State state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        // Expiry is checked before the pulse, so no drain happens on or after the expiry tick.
        if (now >= state.expiresAt()) {
            STATES.remove(player.getUUID());
            return;
        }
        if (now < state.nextPulseAt()) {
            return;
        }
        FoodData food = player.getFoodData();
        food.setFoodLevel(Math.max(0, food.getFoodLevel() - FOOD_PER_PULSE));
        // The next pulse is measured from the current tick rather than the previous schedule, so a
        // late tick never causes catch-up drains.
        STATES.put(player.getUUID(), new State(state.level(), state.expiresAt(), now + pulseInterval(state.level())));
    }

    public static int levelOf(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        return state == null ? 0 : state.level();
    }

    public static void clear(ServerPlayer player) {
        STATES.remove(player.getUUID());
    }
}
