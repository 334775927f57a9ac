package dev.pellavex.sympatheticjobs.common.combat;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.compat.CompatRegistry;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.grant.HitScopedGrants;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FeastResolver;
import dev.pellavex.sympatheticjobs.common.jobs.guardian.JobsDamageTypes;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Combat XP for the Fighter (melee) and Hunter (projectile) jobs.
 *   <ol>
 *     <li>{@link EventPriority#HIGHEST} on {@link LivingIncomingDamageEvent}:
 *         snapshot the victim's health plus absorption in {@link PreHitPool}
 *         and stage the attacker's per-hit job grant.</li>
 *     <li>{@link EventPriority#LOWEST} {@code receiveCanceled = true} on
 *         {@link LivingIncomingDamageEvent}: clear the staged grants and
 *         drop the snapshot of a cancelled hit.</li>
 *     <li>{@link LivingDamageEvent.Post}: award XP for the health actually
 *         lost via {@link JobsStateManager#awardXp}.</li>
 *   </ol>
 *
 * <ul>
 *   <li>Attackers resolve through the SympatheticAttributes owner lookup;
 *       fake players are ignored.</li>
 *   <li>Self-damage, combat dummies, the attacker's own tamed animals and
 *       allied players are exempt.</li>
 *   <li>Guardian-redirect damage never awards XP.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class CombatXpHandler {

    private CombatXpHandler() {
    }

    /**
     * Snapshots the victim's health pool and stages the per-hit grant for
     * the job matching this hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        if (!JobsRuntime.enabled()) return;
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;

        // Guardian-redirect hits are skipped.
        if (event.getSource().is(JobsDamageTypes.GUARDIAN_REDIRECT_TAG)) {
            return;
        }
        ServerPlayer attacker = resolveAttacker(event.getSource(), victim);
        if (attacker == null) return;

        // Snapshot pre-damage health + absorption now; XP is awarded against
        // the health actually lost at Post time. Cancellation is cleared at LOWEST.
        PreHitPool.record(victim);

        JobsPlayerState state = JobsStateManager.get(attacker);
        // A staged grant lives only from here until onIncomingCleanup at LOWEST clears it.
        HitClass hit = classify(event.getSource(), attacker);
        if (hit == HitClass.MELEE && state.hasUsableJob(JobId.FIGHTER)) {
            HitScopedGrants.apply(attacker, JobId.FIGHTER,
                    state.progress(JobId.FIGHTER).level());
        } else if (hit == HitClass.PROJECTILE && state.hasUsableJob(JobId.HUNTER)) {
            HitScopedGrants.apply(attacker, JobId.HUNTER,
                    state.progress(JobId.HUNTER).level());
        }
    }

    /**
     * Runs last, cancelled hits included ({@code receiveCanceled = true}):
     * clears the per-hit grants staged for the attacker and drops the
     * pre-hit snapshot of a cancelled hit.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onIncomingCleanup(LivingIncomingDamageEvent event) {
        // Redirect hits staged nothing in onIncoming, so there is nothing to clear.
        if (event.getSource().is(JobsDamageTypes.GUARDIAN_REDIRECT_TAG)) {
            return;
        }
        ServerPlayer attacker = resolveAttacker(event.getSource(), event.getEntity());
        if (attacker != null) {
            // This also runs for cancelled hits, so a staged grant never outlives the event.
            HitScopedGrants.clearAll(attacker);
        }
        if (event.isCanceled()) {
            // A landed hit keeps its snapshot for onDamaged to take. Only a cancelled hit's
            // snapshot is dropped here.
            PreHitPool.discard(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        if (!JobsRuntime.enabled()) return;
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;

        // Any damage that landed, including damage taken by absorption, is
        // reported to the feast tracker, whether attributed or not.
        if (event.getNewDamage() > 0
                || event.getReduction(DamageContainer.Reduction.ABSORPTION) > 0) {
            // This runs before the redirect and attacker checks, so redirect and unattributed
            // damage still reach the feast tracker.
            FeastResolver.onDamaged(victim);
        }

        // Guardian redirect never awards XP.
        if (event.getSource().is(JobsDamageTypes.GUARDIAN_REDIRECT_TAG)) {
            return;
        }
        ServerPlayer attacker = resolveAttacker(event.getSource(), victim);
        if (attacker == null) return;

        awardXp(attacker, victim, event);
    }

    // -------------------------------------------------------------------------
    // internals
    // -------------------------------------------------------------------------

    private static void awardXp(ServerPlayer attacker, LivingEntity victim,
                                LivingDamageEvent.Post event) {
        // Victim exemptions.
        if (isExempt(attacker, victim)) return;

        // XP follows health plus absorption actually lost, not raw damage.
        double damage = healthActuallyLost(victim, event);
        if (damage <= 0) return;
        // Per-hit cap from the server config.
        damage = Math.min(damage, JobsServerConfig.PER_HIT_XP_CAP.get());

        // Route by hit class to the matching usable job. A hit that no job pays for spends none
        // of the guard's budget.
        JobsPlayerState state = JobsStateManager.get(attacker);
        HitClass hit = classify(event.getSource(), attacker);
        JobId job = hit == HitClass.MELEE && state.hasUsableJob(JobId.FIGHTER) ? JobId.FIGHTER
                : hit == HitClass.PROJECTILE && state.hasUsableJob(JobId.HUNTER) ? JobId.HUNTER : null;
        if (job == null) return;

        // Repeated hits on the same target within the guard window share one
        // XP budget.
        damage = RepeatTargetGuard.allow(attacker, victim, damage);
        // The guard returns 0 once the budget for this victim in the current window is spent.
        if (damage <= 0) return;

        if (job == JobId.FIGHTER) {
            // Multipliers apply after the cap and the guard, so the awarded XP can exceed both.
            // For example, 4 health lost by a player to a projectile gives 12 Hunter XP.
            double mult = victim instanceof ServerPlayer ? 2.0 : 1.0;
            JobsStateManager.awardXp(attacker, JobId.FIGHTER, damage * mult);
        } else {
            double mult;
            if (victim instanceof ServerPlayer) {
                mult = 3.0;
            } else if (victim.getType().is(JobsBlockTags.HUNTER_ANIMAL)) {
                mult = 2.0;
            } else {
                mult = 1.0;
            }
            JobsStateManager.awardXp(attacker, JobId.HUNTER, damage * mult);
        }
    }

    /**
     * Health plus absorption lost to this hit, capped at
     * {@code Post.getNewDamage()}. When no pre-hit snapshot was recorded
     * ({@link PreHitPool#take} returns {@code -1}) the dealt damage is used.
     */
    private static double healthActuallyLost(LivingEntity victim, LivingDamageEvent.Post event) {
        double dealt = event.getNewDamage();
        if (dealt <= 0) return 0.0;
        // take removes the entry, so a snapshot serves one Post event only.
        double poolBefore = PreHitPool.take(victim);
        // Health plus absorption after the hit is never negative, so this always yields the dealt
        // damage.
        if (poolBefore < 0) return Math.max(0.0, Math.min(dealt, (victim.getHealth() + victim.getAbsorptionAmount()) + dealt));
        // Overkill does not count. For example, a victim at 3 health and 0 absorption hit for 10
        // yields 3.
        return Math.max(0.0, Math.min(dealt, poolBefore));
    }

    private static boolean isExempt(ServerPlayer attacker, LivingEntity victim) {
        if (victim == attacker) return true;
        if (victim.getType().is(JobsBlockTags.COMBAT_DUMMY)) return true;
        if (victim instanceof TamableAnimal tamable
                && attacker.getUUID().equals(tamable.getOwnerUUID())) return true;
        if (victim instanceof ServerPlayer otherPlayer
                && attacker.getTeam() != null
                && attacker.getTeam().isAlliedTo(otherPlayer.getTeam())) return true;
        return false;
    }

    private enum HitClass { MELEE, PROJECTILE, OTHER }

    private static HitClass classify(DamageSource src, ServerPlayer attacker) {
        // Projectiles are checked first. If the API is not ready, hits by a direct entity other
        // than the attacker fall through to OTHER.
        if (src.getDirectEntity() != null && src.getDirectEntity() != attacker
                && SympatheticAttributesApi.isReady()) {
            dev.fatsanfatih.sympatheticattributes.api.damage.ProjectileKind projKind =
                    SympatheticAttributesApi.damage().classifyProjectile(src.getDirectEntity());
            if (projKind != dev.fatsanfatih.sympatheticattributes.api.damage.ProjectileKind.OTHER) {
                return HitClass.PROJECTILE;
            }
        }
        if (src.getDirectEntity() == attacker
                && CompatRegistry.weapons().isMelee(attacker.getMainHandItem())) {
            return HitClass.MELEE;
        }
        // An empty main hand counts as melee even though no weapon is checked.
        if (src.getDirectEntity() == attacker && attacker.getMainHandItem().isEmpty()) {
            return HitClass.MELEE; // bare hand
        }
        return HitClass.OTHER;
    }

    /**
     * Resolve the ServerPlayer that should receive XP for this hit through
     * the SympatheticAttributes owner lookup. Returns {@code null} for
     * FakePlayers, non-player owners, the victim itself, or when the API is
     * not ready.
     */
    private static ServerPlayer resolveAttacker(DamageSource source, LivingEntity victim) {
        if (!SympatheticAttributesApi.isReady()) return null;
        LivingEntity resolved = SympatheticAttributesApi.damage().resolveOwner(source);
        // A resolved owner that is the victim itself yields null, which covers self-damage through
        // owned entities.
        if (resolved instanceof ServerPlayer sp && sp != victim) {
            if (sp instanceof FakePlayer) return null;
            return sp;
        }
        return null;
    }
}
