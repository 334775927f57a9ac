/*
 * Applies vanilla effects on Jobs' behalf and records each one that lands exactly as requested as
 * an owned entry in the entity's pause state. On each reconcile pass, every entry is matched
 * against the live effect. While Jobs is enabled, entries follow the live duration, and paused
 * entries are re-applied. While it is disabled, live owned effects are removed and stored as
 * paused entries. The WRITING flag marks this class's own effect writes so that externalWrite,
 * which sees every added effect, skips them. For writes from other sources, externalWrite drops an
 * owned entry when an equal or stronger effect replaces it.
 */
package dev.pellavex.sympatheticjobs.common.runtime;

import dev.pellavex.sympatheticjobs.common.jobs.shaman.HealingAttribution;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.mixin.MobEffectInstanceAccessor;

import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Vanilla effects applied by Jobs. While Jobs is disabled, owned effects are removed and their
 * remaining duration, amplifier, visual flags, absorption and caster are recorded so they can be
 * restored once Jobs is enabled again.
 */
public final class JobsOwnedEffects {
    /**
     * Set only around this class's addEffect and removeEffect calls and removed in a finally
     * block, so writing() is true only inside those calls on the same thread.
     */
    private static final ThreadLocal<Boolean> WRITING =
            ThreadLocal.withInitial(() -> false);

    private JobsOwnedEffects() {}

    public static boolean writing() {
        return WRITING.get();
    }

    public static boolean apply(LivingEntity target, MobEffectInstance effect) {
        return apply(target, effect, null);
    }

    /**
     * Returns false without touching the entity while Jobs is disabled. prepareEntity runs first
     * so the entity's grants and paused effects are caught up before the new effect is recorded.
     */
    public static boolean apply(LivingEntity target, MobEffectInstance effect, LivingEntity caster) {
        if (!JobsRuntime.enabled()) return false;
        JobsRuntime.prepareEntity(target);
        // getData attaches a default state if the entity has none, so the state exists before the
        // effect is written.
        JobsPauseState state = target.getData(JobsAttachments.PAUSE_STATE.get());
        WRITING.set(true);
        boolean added;
        try {
            added = target.addEffect(effect, caster);
        } finally {
            WRITING.remove();
        }
        // Reads the live instance back because addEffect may have merged the request into an
        // existing effect. A merged result with a different amplifier, duration or flags fails
        // sameShape and is not recorded.
        MobEffectInstance actual = target.getEffect(effect.getEffect());
        if (added && actual != null && sameShape(actual, effect)) {
            // putEffect replaces any entry with the same effect id. A fresh entry is active
            // (paused false) and carries no stored absorption.
            state.putEffect(new JobsPauseState.OwnedEffect(
                    BuiltInRegistries.MOB_EFFECT.getKey(actual.getEffect().value()),
                    actual.getAmplifier(), actual.getDuration(), actual.isAmbient(),
                    actual.isVisible(), actual.showIcon(), false, 0,
                    Optional.ofNullable(caster).map(Entity::getUUID)));
            if (actual.getEffect() == MobEffects.REGENERATION
                    && caster instanceof ServerPlayer shaman) {
                HealingAttribution.recordRegeneration(target, shaman, actual.getDuration());
            }
        }
        return added;
    }

    /**
     * The hasData check keeps this from creating a state on entities Jobs never touched. Paused
     * entries are never dropped here. Example: with owned amplifier 1 and 200 ticks, an incoming
     * amplifier 1 for 300 ticks removes the entry, while an incoming amplifier 0 keeps it. An
     * infinite owned entry (duration -1) is removed only by a higher amplifier or another infinite
     * effect.
     */
    public static void externalWrite(LivingEntity target, MobEffectInstance incoming) {
        if (writing() || !target.hasData(JobsAttachments.PAUSE_STATE.get())) return;
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(incoming.getEffect().value());
        target.getData(JobsAttachments.PAUSE_STATE.get()).effects().removeIf(e ->
                e.effect().equals(id) && !e.paused()
                        && (incoming.getAmplifier() > e.amplifier()
                        || incoming.getAmplifier() == e.amplifier()
                        && (incoming.isInfiniteDuration()
                        || e.duration() >= 0 && incoming.getDuration() >= e.duration())));
    }

    /**
     * Iterates over a copy because the loop body removes and replaces entries in the live list.
     */
    public static void reconcile(LivingEntity target, JobsPauseState state) {
        for (JobsPauseState.OwnedEffect owned : new ArrayList<>(state.effects())) {
            // Entries whose id is no longer in the effect registry are discarded.
            var holder = BuiltInRegistries.MOB_EFFECT.getHolder(owned.effect()).orElse(null);
            if (holder == null) {
                state.effects().remove(owned);
                continue;
            }
            MobEffectInstance live = target.getEffect(holder);
            if (owned.paused()) {
                if (!JobsRuntime.enabled()) continue;
                // The entry is removed before apply, which records a new active entry for the same
                // id if the effect lands.
                state.effects().remove(owned);
                // A finite duration at zero or below has run out, so the entry is dropped without
                // restoring anything.
                if (owned.duration() != MobEffectInstance.INFINITE_DURATION && owned.duration() <= 0) continue;
                // Not restored when a live effect already outranks the saved one. No finite duration
                // outranks a saved infinite one.
                if (live != null
                        && (live.getAmplifier() > owned.amplifier()
                        || live.getAmplifier() == owned.amplifier()
                        && (live.isInfiniteDuration()
                        || owned.duration() != MobEffectInstance.INFINITE_DURATION && live.getDuration() > owned.duration()))) continue;
                float before = target.getAbsorptionAmount();
                // The recorded caster is looked up by UUID in the target's level. If it is not
                // found or is not living, the effect is applied without a caster.
                apply(target, new MobEffectInstance(holder, owned.duration(),
                        owned.amplifier(), owned.ambient(), owned.visible(), owned.icon()),
                        owned.caster()
                                .map(id -> ((ServerLevel) target.level()).getEntity(id))
                                .filter(LivingEntity.class::isInstance)
                                .map(LivingEntity.class::cast)
                                .orElse(null));
                if (owned.caster().isPresent()) {
                    // The caster may not be loaded; keep the recorded caster id on the restored entry.
                    state.effects().stream()
                            .filter(e -> e.effect().equals(owned.effect()) && !e.paused())
                            .findFirst()
                            .ifPresent(restored -> state.putEffect(restored.withCaster(owned.caster())));
                }
                // Caps the restored absorption at the pre-restore amount plus what was stored.
                // Example: before 0 and saved 2, so if the effect grants 4 the entity keeps 2.
                if (holder == MobEffects.ABSORPTION)
                    target.setAbsorptionAmount(Math.min(target.getAbsorptionAmount(), before + owned.absorption()));
                continue;
            }
            // An active entry that no longer matches its live effect counts as replaced and is
            // dropped. Durations may differ by up to 2 ticks, so owned 200 against live 199 stays,
            // while live 600 drops it. The long cast keeps the subtraction from overflowing.
            if (live == null || live.getAmplifier() != owned.amplifier()
                    || live.isAmbient() != owned.ambient()
                    || live.isVisible() != owned.visible()
                    || live.showIcon() != owned.icon()
                    || Math.abs((long) live.getDuration() - owned.duration()) > 2) {
                state.effects().remove(owned);
                continue;
            }
            if (JobsRuntime.enabled()) {
                // Track the live remaining duration while Jobs is enabled.
                state.putEffect(owned.withDuration(live.getDuration()));
                continue;
            }
            // Jobs is disabled, so the live owned effect is suspended. The hidden effect is read
            // before removal, since removal discards the live instance.
            float before = target.getAbsorptionAmount();
            MobEffectInstance hidden = ((MobEffectInstanceAccessor) live).sympatheticjobs$hiddenEffect();
            // The flag makes externalWrite ignore the re-added hidden effect, so it cannot delete
            // the entry being suspended.
            WRITING.set(true);
            try {
                target.removeEffect(holder);
                // Bring back the effect the owned one was hiding.
                if (hidden != null) target.addEffect(new MobEffectInstance(hidden));
            } finally {
                WRITING.remove();
            }
            if (holder == MobEffects.ABSORPTION)
                target.setAbsorptionAmount(Math.min(before, target.getAbsorptionAmount()));
            // Stores only the absorption this removal took away. Example: 6 before and 2 after
            // stores 4.
            float removed = holder == MobEffects.ABSORPTION
                    ? Math.max(0, before - target.getAbsorptionAmount()) : 0;
            state.putEffect(owned.suspended(live.getDuration(), removed));
        }
    }

    /**
     * Compares every shown property except the effect type and the caster.
     */
    private static boolean sameShape(MobEffectInstance a, MobEffectInstance b) {
        return a.getAmplifier() == b.getAmplifier()
                && a.getDuration() == b.getDuration()
                && a.isAmbient() == b.isAmbient()
                && a.isVisible() == b.isVisible()
                && a.showIcon() == b.showIcon();
    }
}
