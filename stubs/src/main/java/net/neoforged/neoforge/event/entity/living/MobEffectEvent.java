// Stand-in for NeoForge 21.1's MobEffectEvent: an effect is checked, added, removed or expires on a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    public static class Added extends MobEffectEvent {
        private final Entity source;

        /**
         * No previous instance here; NeoForge's Added also takes the old one and returns it from
         * getOldEffectInstance.
         */
        public Added(LivingEntity entity, MobEffectInstance newInstance, Entity source) {
            super(entity, newInstance);
            this.source = source;
        }

        public Entity getEffectSource() { return source; }
    }

    public static class Applicable extends MobEffectEvent {
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance instance) { super(entity, instance); }

        public Result getResult() { return result; }

        public void setResult(Result result) { this.result = result; }

        /**
         * NeoForge's Result also has APPLY, which forces the effect on; this stub lacks it.
         */
        public enum Result { DEFAULT, DO_NOT_APPLY }
    }

    public static class Expired extends MobEffectEvent implements net.neoforged.bus.api.ICancellableEvent {
        public Expired(LivingEntity entity, MobEffectInstance instance) { super(entity, instance); }
    }

    public static class Remove extends MobEffectEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final Holder<MobEffect> effect;

        public Remove(LivingEntity entity, Holder<MobEffect> effect, MobEffectInstance instance) {
            super(entity, instance);
            this.effect = effect;
        }

        public Holder<MobEffect> getEffect() { return effect; }
    }
}
