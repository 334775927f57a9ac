// Stand-in for Minecraft 1.21.1's MobEffectInstance: an effect with duration, amplifier and display flags.
package net.minecraft.world.effect;

import java.util.Objects;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = canonical(effect);
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    // A holder of a registered effect is swapped for the registry's own holder, so getEffect() == MobEffects.X works.
    private static Holder<MobEffect> canonical(Holder<MobEffect> effect) {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
        if (id == null) return effect;
        Holder<MobEffect> registered = BuiltInRegistries.MOB_EFFECT.getHolder(id).orElse(null);
        return registered != null ? registered : effect;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean is(Holder<MobEffect> other) { return effect.value() == other.value(); }
    public String getDescriptionId() { return effect.value().getDescriptionId(); }

    // A stronger amplifier, or the same amplifier with a longer duration, replaces this one's values.
    public boolean update(MobEffectInstance other) {
        // Unlike Minecraft, a weaker effect with a longer duration is not kept hidden to resume
        // once the stronger one runs out; it is simply dropped.
        if (!is(other.effect)) return false;
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterThan(other)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && (changed || !other.ambient)) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    private boolean isShorterThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (other.isInfiniteDuration() || duration < other.duration);
    }

    // Counts down one tick; false once the effect has run out.
    public boolean tick() {
        // Only the countdown runs here: Minecraft's tick also does the effect's periodic work,
        // such as Regeneration healing or Poison damage.
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobEffectInstance m && duration == m.duration && amplifier == m.amplifier
                && ambient == m.ambient && visible == m.visible && showIcon == m.showIcon && effect.value() == m.effect.value();
    }

    @Override
    public int hashCode() { return Objects.hash(effect.value(), duration, amplifier, ambient, visible, showIcon); }

    @Override
    public String toString() {
        return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + (isInfiniteDuration() ? "infinite" : duration);
    }
}
