package dev.pellavex.sympatheticjobs.common.jobs.guardian;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.friend.FriendSelection;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Guardian damage hooks. {@code LivingIncomingDamageEvent} awards XP on the raw
 * incoming amount and redirects part of a protected friend's hit to a Guardian.
 * {@link LivingDamageEvent.Post} awards XP on the damage that actually reached
 * health.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class GuardianDamageHandler {
    /**
     * Per-thread re-entry guard. A redirect deals fresh damage to the Guardian,
     * which fires another incoming-damage event on this same thread; the guard
     * keeps that hit from being credited or redirected again.
     */
    private static final ThreadLocal<Boolean> REDIRECTING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private GuardianDamageHandler() {}

    /** Runs at lowest priority, after other listeners have adjusted the amount. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        if (!JobsRuntime.enabled()) return;
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel protectorLevel)) return;
        // The guard and the redirect tag both mark the Guardian's share of a redirected hit. That
        // share gets no raw XP here and is never redirected again, because dealRedirected credits
        // it itself.
        if (!Boolean.TRUE.equals(REDIRECTING.get()) && !event.getSource().is(JobsDamageTypes.GUARDIAN_REDIRECT_TAG)) {
            // Because receiveCanceled is set, canceled hits still reach this listener. They earn
            // no XP and are not redirected.
            if (event.isCanceled()) return;
            if (victim instanceof ServerPlayer player && JobsStateManager.get(player).hasUsableJob(JobId.GUARDIAN)) {
                awardRawChannel(player, event.getAmount());
            }
            // A Guardian's own incoming hits may be redirected to another Guardian
            // protecting them.
            redirectIfProtected(protectorLevel, victim, event);
        }
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        if (!JobsRuntime.enabled()) return;
        // Redirected damage is skipped because dealRedirected already credited its health loss,
        // measured from the Guardian's health before and after.
        if (event.getSource().is(JobsDamageTypes.GUARDIAN_REDIRECT_TAG)) return;
        if (event.getEntity() instanceof ServerPlayer player && JobsStateManager.get(player).hasUsableJob(JobId.GUARDIAN)) {
            awardHealthChannel(player, event.getNewDamage());
        }
    }

    /**
     * Finds the living, non-spectator Guardian in the victim's level who can reach
     * the victim as a friend and has the largest open redirect fraction for them,
     * then deals that share of the hit to the Guardian and reduces the victim's
     * damage by it. Equal fractions go to the lowest UUID.
     */
    private static void redirectIfProtected(ServerLevel protectorLevel, LivingEntity victim, LivingIncomingDamageEvent event) {
        UUID victimId = victim.getUUID();
        long now = protectorLevel.getGameTime();
        ServerPlayer protector = null;
        double fraction = 0;
        for (ServerPlayer candidate : protectorLevel.getServer().getPlayerList().getPlayers()) {
            // The victim cannot protect itself. Guardians in another level, dead Guardians and
            // spectators are passed over.
            if (candidate == victim || candidate.level() != protectorLevel
                    || !candidate.isAlive() || candidate.isSpectator()) continue;
            JobsRuntime.prepareEntity(candidate);
            JobsPlayerState state = JobsStateManager.get(candidate);
            if (!state.hasUsableJob(JobId.GUARDIAN)) continue;
            if (!FriendSelection.isReachableFriend(candidate, JobId.GUARDIAN, victim)) continue;
            double candidateFraction = RedirectAbility.redirectFractionFor(state, now, victimId);
            // Ties go to the lowest UUID so the choice does not depend on player order.
            if (candidateFraction > fraction
                    || (candidateFraction == fraction && protector != null
                            && candidate.getUUID().compareTo(protector.getUUID()) < 0)) {
                protector = candidate;
                fraction = candidateFraction;
            }
        }
        // The fraction stays 0 when no open window covers the victim. A zero-fraction candidate is
        // never chosen, because a tie only counts once a protector exists.
        if (protector == null || fraction <= 0) return;
        float amount = event.getAmount();
        // For example, a 10 damage hit with fraction 0.25 deals 2.5 to the Guardian and leaves 7.5
        // for the victim.
        float shared = (float) (amount * fraction);
        if (shared <= 0) return;
        // The victim's damage is only reduced if the Guardian was actually hurt. A refused hit, or
        // a missing redirect type, leaves the full amount on the victim.
        if (dealRedirected(protector, shared, event.getSource())) {
            event.setAmount(amount - shared);
        }
    }

    /**
     * Deals the siphoned share to the Guardian under the redirect damage type and
     * credits both XP channels for it. The re-entry guard is always restored.
     */
    private static boolean dealRedirected(ServerPlayer protector, float shared, DamageSource original) {
        REDIRECTING.set(Boolean.TRUE);
        try {
            DamageSource redirected = JobsDamageTypes.guardianRedirect(protector.serverLevel(), original);
            if (redirected == null) return false;
            // Health is read before and after the hurt call, so the health channel credits only
            // real loss after armor and resistance. The loss is clamped at 0.
            float healthBefore = protector.getHealth();
            if (!protector.hurt(redirected, shared)) return false;
            awardRawChannel(protector, shared);
            awardHealthChannel(protector, Math.max(0.0, healthBefore - protector.getHealth()));
            return true;
        } finally {
            REDIRECTING.set(Boolean.FALSE);
        }
    }

    /** Raw, pre-armor channel: current-hit cap times per-damage XP. */
    private static void awardRawChannel(ServerPlayer player, double rawDamage) {
        // For example, with a cap of 20 and 0.5 XP per damage, a 30 damage hit earns 20 × 0.5 = 10
        // XP.
        double capped = Math.min(rawDamage, JobsServerConfig.GUARDIAN_RAW_DAMAGE_PER_HIT_CAP.get());
        double xp = capped * JobsServerConfig.GUARDIAN_RAW_XP_PER_DAMAGE.get();
        if (xp > 0) JobsStateManager.awardXp(player, JobId.GUARDIAN, xp);
    }

    /** Actual health-loss channel: per-point XP for health lost. */
    private static void awardHealthChannel(ServerPlayer player, double healthLoss) {
        // A zero or negative loss earns nothing.
        if (healthLoss <= 0) return;
        double xp = healthLoss * JobsServerConfig.GUARDIAN_ACTUAL_HEALTH_LOSS_XP_PER_POINT.get();
        if (xp > 0) JobsStateManager.awardXp(player, JobId.GUARDIAN, xp);
    }
}
