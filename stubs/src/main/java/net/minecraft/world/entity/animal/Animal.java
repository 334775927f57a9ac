// Stand-in for Minecraft 1.21.1's Animal: a living entity kind for farm animals (no breeding or AI).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Animal extends LivingEntity {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }
}
