// Stand-in for Minecraft 1.21.1's Arrow: a shot arrow in flight (no flight or hit rules).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Arrow extends Projectile {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }
}
