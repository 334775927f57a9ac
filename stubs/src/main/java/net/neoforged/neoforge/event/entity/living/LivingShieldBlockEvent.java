// Stand-in for NeoForge 21.1's LivingShieldBlockEvent: decides whether a shield blocks a hit and how much.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public class LivingShieldBlockEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final DamageSource source;
    private final DamageContainer container;
    private boolean blocked;
    private float blockedDamage;
    private float shieldDamage;

    public LivingShieldBlockEvent(LivingEntity entity, DamageSource source, DamageContainer container, boolean blocked, float blockedDamage, float shieldDamage) {
        super(entity);
        this.source = source;
        this.container = container;
        this.blocked = blocked;
        this.blockedDamage = blockedDamage;
        this.shieldDamage = shieldDamage;
    }

    public DamageSource getDamageSource() { return source; }

    public DamageContainer getDamageContainer() { return container; }

    public boolean getBlocked() { return blocked; }

    public void setBlocked(boolean blocked) { this.blocked = blocked; }

    public float getBlockedDamage() { return blockedDamage; }

    public void setBlockedDamage(float blockedDamage) { this.blockedDamage = blockedDamage; }

    public float getShieldDamage() { return shieldDamage; }

    public void setShieldDamage(float shieldDamage) { this.shieldDamage = shieldDamage; }
}
