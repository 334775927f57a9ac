// Stand-in for NeoForge 21.1's ProjectileImpactEvent: a projectile hit something (cancel = no impact).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends net.neoforged.neoforge.event.entity.EntityEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final Projectile projectile;
    private final HitResult ray;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.projectile = projectile;
        this.ray = ray;
    }

    public Projectile getProjectile() { return projectile; }

    public HitResult getRayTraceResult() { return ray; }
}
