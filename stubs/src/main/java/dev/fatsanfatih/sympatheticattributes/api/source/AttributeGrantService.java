// Stand-in for the Sympathetic Attributes core's AttributeGrantService: direct grants per entity by source id, applied as attribute modifiers on the backing attribute and expired by the level's game time.
package dev.fatsanfatih.sympatheticattributes.api.source;

import java.util.ArrayList;
import java.util.List;

import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeDefinition;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeRegistry;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.core.EntityGrants;
import dev.fatsanfatih.sympatheticattributes.core.Modifiers;
import dev.fatsanfatih.sympatheticattributes.core.SympatheticAttributesCore;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class AttributeGrantService {
    private final LogicalAttributeRegistry attributes;

    public AttributeGrantService(LogicalAttributeRegistry attributes) { this.attributes = attributes; }

    /** The entity's live grants; expired ones are removed first. */
    public synchronized List<DirectAttributeGrant> getGrants(LivingEntity entity) {
        EntityGrants grants = existing(entity);
        if (grants == null) return List.of();
        refresh(entity, grants);
        return List.copyOf(grants.values());
    }

    /** A grant lasting durationTicks of game time from now. False when refused. */
    public synchronized boolean grantTimed(LivingEntity entity, ResourceLocation sourceId, ResourceLocation attributeId,
            double amount, ModifierOpType operation, long durationTicks, DeathBehavior deathBehavior) {
        if (durationTicks <= 0L) return false;
        long now = entity.level().getGameTime();
        long expires = now > Long.MAX_VALUE - durationTicks ? Long.MAX_VALUE : now + durationTicks;
        return grant(entity, new DirectAttributeGrant(sourceId, attributeId, amount, operation, now, expires,
                deathBehavior, "", DirectAttributeGrant.SCHEMA_VERSION));
    }

    /** A grant that stays until its source is removed. False when refused. */
    public synchronized boolean grantPermanent(LivingEntity entity, ResourceLocation sourceId, ResourceLocation attributeId,
            double amount, ModifierOpType operation, DeathBehavior deathBehavior) {
        return grant(entity, new DirectAttributeGrant(sourceId, attributeId, amount, operation,
                entity.level().getGameTime(), DirectAttributeGrant.PERMANENT, deathBehavior, "",
                DirectAttributeGrant.SCHEMA_VERSION));
    }

    /**
     * Stores the grant under its source id (replacing the source's earlier grant) and applies it. Refused when
     * the attribute is unknown, the entity lacks its backing attribute, the amount is not finite or the grant
     * has already expired.
     */
    public synchronized boolean grant(LivingEntity entity, DirectAttributeGrant grant) {
        if (entity == null || grant == null || grant.sourceId() == null || grant.operation() == null
                || grant.deathBehavior() == null || !Double.isFinite(grant.amount())) return false;
        if (grant.isExpired(entity.level().getGameTime())) return false;
        LogicalAttributeDefinition definition = attributes.resolve(grant.attributeId()).orElse(null);
        if (definition == null || entity.getAttribute(definition.backing()) == null) return false;
        EntityGrants grants = entity.getData(SympatheticAttributesCore.GRANTS.get());
        DirectAttributeGrant previous = grants.put(grant);
        if (previous != null) unapply(entity, previous);
        apply(entity, grant);
        return true;
    }

    /** Removes the source's grant and its modifier. True when there was one. */
    public synchronized boolean removeSource(LivingEntity entity, ResourceLocation sourceId) {
        EntityGrants grants = existing(entity);
        DirectAttributeGrant removed = grants == null ? null : grants.remove(sourceId);
        if (removed == null) return false;
        unapply(entity, removed);
        return true;
    }

    /** Per-tick upkeep: expires timed grants and re-applies modifiers missing from the attributes (e.g. after loading). */
    public synchronized void tick(LivingEntity entity) {
        EntityGrants grants = existing(entity);
        if (grants != null) refresh(entity, grants);
    }

    /** A respawned or returning player takes over the old entity's grants; a death keeps only PERSIST_ON_DEATH ones. */
    public synchronized void copyGrants(Entity from, Entity to, boolean death) {
        if (!(from instanceof LivingEntity source) || !(to instanceof LivingEntity target)) return;
        EntityGrants grants = existing(source);
        if (grants == null) return;
        for (DirectAttributeGrant g : grants.list()) {
            if (!death || g.deathBehavior() == DeathBehavior.PERSIST_ON_DEATH) grant(target, g);
        }
    }

    private static EntityGrants existing(LivingEntity entity) {
        return entity != null && entity.hasData(SympatheticAttributesCore.GRANTS.get()) ? entity.getData(SympatheticAttributesCore.GRANTS.get()) : null;
    }

    private void refresh(LivingEntity entity, EntityGrants grants) {
        long now = entity.level().getGameTime();
        for (DirectAttributeGrant g : new ArrayList<>(grants.values())) {
            if (g.isExpired(now)) {
                grants.remove(g.sourceId());
                unapply(entity, g);
            } else {
                apply(entity, g);
            }
        }
    }

    private AttributeInstance instance(LivingEntity entity, DirectAttributeGrant grant) {
        LogicalAttributeDefinition definition = attributes.resolve(grant.attributeId()).orElse(null);
        return definition == null ? null : entity.getAttribute(definition.backing());
    }

    private void apply(LivingEntity entity, DirectAttributeGrant grant) {
        AttributeInstance instance = instance(entity, grant);
        if (instance != null) Modifiers.put(instance, Modifiers.grantId(grant.sourceId()), grant.amount(), grant.operation());
    }

    private void unapply(LivingEntity entity, DirectAttributeGrant grant) {
        AttributeInstance instance = instance(entity, grant);
        if (instance != null) instance.removeModifier(Modifiers.grantId(grant.sourceId()));
    }
}
