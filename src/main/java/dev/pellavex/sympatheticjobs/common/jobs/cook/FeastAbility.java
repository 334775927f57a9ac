/*
 * Starts a Feast for a cook. It collects the living entities in a square area around the player,
 * drops any already claimed by another player's live feast, and stores the rest in a timed
 * ActiveWindow on the cook's state. The window's extra values come from FeastResolver, which later
 * tracks, updates and settles the window. A cook can hold only one open feast window at a time.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.ActiveWindow;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.pellavex.sympatheticjobs.common.util.SquareArea;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class FeastAbility {
    public static final String FEAST_WINDOW = "cook_feast";

    private FeastAbility() {
    }

    public static boolean cast(ServerPlayer player, int level) {
        if (!JobsRuntime.enabled()) {
            return false;
        }
        JobsPlayerState state = JobsStateManager.get(player);
        long now = player.serverLevel().getGameTime();
        // A second cast while the cook's feast window is still open is refused with a message.
        if (state.hasOpenWindow(FEAST_WINDOW, now)) {
            player.sendSystemMessage(Component.translatable("message.sympatheticjobs.feast_already_active"));
            return false;
        }

        int radius = JobsServerConfig.FEAST_RADIUS.get();
        List<LivingEntity> nearby = SquareArea.entities(player.serverLevel(), player.position(), radius,
                LivingEntity.class, LivingEntity::isAlive);
        List<UUID> candidates = new ArrayList<>(nearby.size());
        for (LivingEntity entity : nearby) {
            // An entity can belong to only one live feast, and every other online player's windows
            // are checked for it.
            if (isClaimedByAnotherFeast(player, entity.getUUID(), now)) {
                continue;
            }
            candidates.add(entity.getUUID());
            // Candidates are capped at ActiveWindow.MAX_ENTITIES, and nearby entities past the cap
            // are left out.
            if (candidates.size() >= ActiveWindow.MAX_ENTITIES) {
                break;
            }
        }
        if (candidates.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.sympatheticjobs.feast_no_candidates"));
            return false;
        }

        // Seconds are converted to game ticks at 20 per second, so a 30 second setting ends the
        // window 600 ticks after now.
        long windowTicks = JobsServerConfig.FEAST_WINDOW_SECONDS.get() * 20L;
        // addWindow can refuse the window, in which case nothing is stored and the cast fails with
        // a message.
        if (!state.addWindow(new ActiveWindow(FEAST_WINDOW, now, now + windowTicks, candidates,
                FeastResolver.createWindowValues(player, radius)))) {
            player.sendSystemMessage(Component.translatable("message.sympatheticjobs.too_many_active_windows"));
            return false;
        }
        player.sendSystemMessage(Component.translatable("message.sympatheticjobs.feast_started", candidates.size()));
        return true;
    }

    private static boolean isClaimedByAnotherFeast(ServerPlayer caster, UUID candidate, long now) {
        for (ServerPlayer other : caster.server.getPlayerList().getPlayers()) {
            if (other == caster) {
                continue;
            }
            // Each other player is prepared through JobsRuntime before their state is read.
            JobsRuntime.prepareEntity(other);
            JobsPlayerState otherState = JobsStateManager.get(other);
            for (ActiveWindow window : otherState.activeWindows()) {
                if (window.kind().equals(FEAST_WINDOW)
                        && !window.isExpired(now)
                        && window.covers(candidate)) {
                    return true;
                }
            }
        }
        return false;
    }
}
