package dev.pellavex.sympatheticjobs.common.jobs.guardian;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.friend.FriendSelection;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.ActiveWindow;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Guardian's redirect ability. While its window is open, part of each hit
 * aimed at a covered friend is dealt to the Guardian instead.
 */
public final class RedirectAbility {
    /**
     * redirectFractionFor reads only windows of this kind.
     */
    public static final String REDIRECT_WINDOW = "guardian_redirect";

    private RedirectAbility() {}

    /**
     * Opens a redirect window over this Guardian's reachable friends, with a
     * duration and fraction taken from the given level.
     */
    public static boolean cast(ServerPlayer player, int level) {
        // Central kill switch.
        if (!JobsRuntime.enabled()) return false;
        // No window without at least one reachable friend.
        List<LivingEntity> friends = FriendSelection.resolveReachable(player, JobId.GUARDIAN);
        // With no reachable friends, no window is opened and the cast fails.
        if (friends.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.sympatheticjobs.guardian_no_friends"));
            return false;
        }

        JobsPlayerState state = JobsStateManager.get(player);
        long now = player.serverLevel().getGameTime();
        // The window covers only the friends reachable at cast time. Each hit also checks
        // reachability again in the damage handler. The fraction is stored as text and parsed back
        // when read.
        boolean opened = state.addWindow(new ActiveWindow(
                REDIRECT_WINDOW,
                now,
                now + JobValues.guardianRedirectDurationTicks(level),
                friends.stream().map(Entity::getUUID).toList(),
                List.of(Double.toString(JobValues.guardianRedirectFraction(level)))));
        // A refused window leaves nothing open, and the cast reports failure.
        if (!opened) {
            player.sendSystemMessage(Component.translatable("message.sympatheticjobs.too_many_active_windows"));
            return false;
        }
        player.sendSystemMessage(Component.translatable("message.sympatheticjobs.guardian_redirect_on"));
        return true;
    }

    /**
     * Largest redirect fraction among open windows covering {@code friend}, or 0
     * when none does. The fraction is stored as the window's first value.
     */
    public static double redirectFractionFor(JobsPlayerState state, long gameTime, UUID friend) {
        double best = 0;
        for (ActiveWindow window : state.activeWindows()) {
            // Other kinds, expired windows, uncovered friends and windows with no values are
            // skipped.
            if (!window.kind().equals(REDIRECT_WINDOW) || window.isExpired(gameTime) || !window.covers(friend)
                    || window.values().isEmpty()) continue;
            try {
                // Overlapping windows do not add up. The largest one wins, so 0.2 and 0.3 give
                // 0.3. A value that fails to parse is ignored, and since best starts at 0, the
                // result is never below 0.
                best = Math.max(best, Double.parseDouble(window.values().get(0)));
            } catch (NumberFormatException ignored) {
            }
        }
        return best;
    }
}
