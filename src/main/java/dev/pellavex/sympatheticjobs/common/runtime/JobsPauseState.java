/*
 * Holds the per-entity state, serialized through CODEC with the grant list capped at 512 and the
 * effect list capped at 32. putGrant and putEffect keep one entry per source id or effect id and
 * apply the same caps, dropping a new entry when the list is full. copy builds the state carried
 * across death, and delayed shifts a grant's times by a number of pause ticks.
 */
package dev.pellavex.sympatheticjobs.common.runtime;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.fatsanfatih.sympatheticattributes.api.source.DeathBehavior;
import dev.fatsanfatih.sympatheticattributes.api.source.DirectAttributeGrant;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceLocation;

/**
 * Per-entity Jobs state: grants held back while Jobs is disabled, vanilla effects owned by Jobs,
 * and the pause ticks already applied to the entity.
 */
public final class JobsPauseState {
    /**
     * An active entry (paused false) mirrors a live effect. A paused entry holds a removed
     * effect's remaining duration and, for absorption, the amount taken away. The caster is stored
     * by UUID so it survives unloading.
     */
    public record OwnedEffect(ResourceLocation effect, int amplifier, int duration,
                              boolean ambient, boolean visible, boolean icon,
                              boolean paused, float absorption, Optional<UUID> caster) {
        /**
         * Amplifiers outside 0 to 255 fail decoding. Missing flags default to a non-ambient,
         * visible effect with an icon, active, with zero absorption and no caster.
         */
        public static final Codec<OwnedEffect> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("effect").forGetter(OwnedEffect::effect),
                Codec.intRange(0, 255).fieldOf("amplifier").forGetter(OwnedEffect::amplifier),
                Codec.INT.fieldOf("duration").forGetter(OwnedEffect::duration),
                Codec.BOOL.optionalFieldOf("ambient", false).forGetter(OwnedEffect::ambient),
                Codec.BOOL.optionalFieldOf("visible", true).forGetter(OwnedEffect::visible),
                Codec.BOOL.optionalFieldOf("icon", true).forGetter(OwnedEffect::icon),
                Codec.BOOL.optionalFieldOf("paused", false).forGetter(OwnedEffect::paused),
                Codec.FLOAT.optionalFieldOf("absorption", 0F).forGetter(OwnedEffect::absorption),
                UUIDUtil.CODEC.optionalFieldOf("caster").forGetter(OwnedEffect::caster)
        ).apply(i, OwnedEffect::new));

        public OwnedEffect withCaster(Optional<UUID> source) {
            return new OwnedEffect(effect, amplifier, duration, ambient, visible, icon,
                    paused, absorption, source);
        }

        public OwnedEffect withDuration(int ticks) {
            return new OwnedEffect(effect, amplifier, ticks, ambient, visible, icon,
                    paused, absorption, caster);
        }

        /**
         * NaN, infinite and negative absorption values are stored as 0.
         */
        public OwnedEffect suspended(int ticks, float remainingAbsorption) {
            return new OwnedEffect(effect, amplifier, ticks,
                    ambient, visible, icon, true,
                    Float.isFinite(remainingAbsorption) ? Math.max(0F, remainingAbsorption) : 0F,
                    caster);
        }

        public OwnedEffect resumed() {
            return new OwnedEffect(effect, amplifier, duration,
                    ambient, visible, icon, false, absorption, caster);
        }
    }

    /**
     * A missing applied_pause_ticks decodes as -1, meaning no baseline yet. The getters hand the
     * codec immutable snapshots of the lists.
     */
    public static final Codec<JobsPauseState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("applied_pause_ticks", -1L)
                    .forGetter(s -> s.appliedTicks),
            DirectAttributeGrant.CODEC.sizeLimitedListOf(512).optionalFieldOf("paused_grants", List.of())
                    .forGetter(s -> List.copyOf(s.grants)),
            OwnedEffect.CODEC.sizeLimitedListOf(32).optionalFieldOf("owned_effects", List.of())
                    .forGetter(s -> List.copyOf(s.effects))
    ).apply(i, (ticks, grants, effects) -> new JobsPauseState(ticks, grants, effects)));

    /**
     * -1 means no baseline. Otherwise it is the clock total the entity's grants have already been
     * shifted to.
     */
    private long appliedTicks;
    private final List<DirectAttributeGrant> grants;
    private final List<OwnedEffect> effects;

    public JobsPauseState() { this(-1L, List.of(), List.of()); }

    private JobsPauseState(long appliedTicks, List<DirectAttributeGrant> grants, List<OwnedEffect> effects) {
        // Clamps any lower value to -1.
        this.appliedTicks = Math.max(-1L, appliedTicks);
        this.grants = new ArrayList<>(grants);
        this.effects = new ArrayList<>(effects);
    }

    public long appliedTicks() { return appliedTicks; }
    /**
     * Clamps to 0, so a set baseline never returns to the "none" value -1.
     */
    public void setAppliedTicks(long value) { appliedTicks = Math.max(0L, value); }
    public List<DirectAttributeGrant> grants() { return grants; }
    public List<OwnedEffect> effects() { return effects; }

    public void putGrant(DirectAttributeGrant grant) {
        grants.removeIf(g -> g.sourceId().equals(grant.sourceId()));
        // Any grant with the same source id is removed first. If the list still holds 512, the new
        // grant is dropped.
        if (grants.size() < 512) grants.add(grant);
    }

    public void putEffect(OwnedEffect effect) {
        effects.removeIf(e -> e.effect().equals(effect.effect()));
        // Keep at most 32 owned effects, matching the codec limit.
        if (effects.size() < 32) effects.add(effect);
    }

    /** Death behavior is per grant, not a global mode. Vanilla effects never survive death. */
    public JobsPauseState copy(boolean death) {
        // The constructor copies both lists, so the copy shares no mutable list with this state.
        return new JobsPauseState(appliedTicks, grants.stream()
                .filter(g -> !death || g.deathBehavior() == DeathBehavior.PERSIST_ON_DEATH).toList(),
                death ? List.of() : effects);
    }

    /**
     * Untimed grants keep their expire time. Example: created 1000 and expiring 1200, shifted by
     * 300, becomes 1300 and 1500.
     */
    public static DirectAttributeGrant delayed(DirectAttributeGrant g, long ticks) {
        return new DirectAttributeGrant(
                g.sourceId(), g.attributeId(), g.amount(), g.operation(),
                JobsPauseClock.delay(g.createdGameTime(), ticks),
                g.isTimed() ? JobsPauseClock.delay(g.expireGameTime(), ticks) : g.expireGameTime(),
                g.deathBehavior(), g.label(), g.schemaVersion());
    }
}
