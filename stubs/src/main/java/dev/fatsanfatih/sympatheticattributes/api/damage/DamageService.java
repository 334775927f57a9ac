// Stand-in for the Sympathetic Attributes core's damage helpers: projectile classification and owner resolution for a hit.
package dev.fatsanfatih.sympatheticattributes.api.damage;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.Projectile;

public final class DamageService {
    /** ARROW for arrow-like projectiles (arrows, tridents), THROWN for other projectiles, OTHER for the rest. */
    public ProjectileKind classifyProjectile(Entity entity) {
        if (!(entity instanceof Projectile)) return ProjectileKind.OTHER;
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        return path.contains("arrow") || path.equals("trident") ? ProjectileKind.ARROW : ProjectileKind.THROWN;
    }

    /**
     * The living entity behind a hit: the attacker, the shooter of a projectile, or the owner of a tamed
     * animal when that owner is in the same level. Null when there is none.
     */
    public LivingEntity resolveOwner(DamageSource source) {
        if (source == null) return null;
        Entity cause = source.getEntity();
        if (cause == null && source.getDirectEntity() instanceof Projectile projectile) cause = projectile.getOwner();
        if (cause instanceof TamableAnimal tamable && tamable.getOwnerUUID() != null) {
            UUID owner = tamable.getOwnerUUID();
            for (var player : tamable.level().players()) {
                if (player.getUUID().equals(owner)) return player;
            }
        }
        return cause instanceof LivingEntity living ? living : null;
    }
}
