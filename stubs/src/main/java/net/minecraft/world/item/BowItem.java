// Stand-in for Minecraft 1.21.1's BowItem: a projectile weapon.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }
}
