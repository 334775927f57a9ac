// Stand-in for NeoForge 21.1's LivingDamageEvent: reports damage after it was applied.
package net.neoforged.neoforge.event.entity.living;

import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) { super(entity); }

    public static class Post extends LivingDamageEvent {
        private final DamageSource source;
        private final float newDamage;
        private final Map<DamageContainer.Reduction, Float> reductions;

        /** newDamage is the health actually taken; reductions holds what each reduction (e.g. absorption) removed. */
        public Post(LivingEntity entity, DamageSource source, float newDamage, Map<DamageContainer.Reduction, Float> reductions) {
            super(entity);
            this.source = source;
            this.newDamage = newDamage;
            this.reductions = reductions;
        }

        public DamageSource getSource() { return source; }

        public float getNewDamage() { return newDamage; }

        public float getReduction(DamageContainer.Reduction type) { return reductions.getOrDefault(type, 0.0F); }
    }
}
