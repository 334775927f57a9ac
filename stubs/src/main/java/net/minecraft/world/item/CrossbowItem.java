// Stand-in for Minecraft 1.21.1's CrossbowItem: a projectile weapon.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
