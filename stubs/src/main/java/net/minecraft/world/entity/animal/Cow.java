// Stand-in for Minecraft 1.21.1's Cow: an animal with 10 max health.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Only max health is set; Minecraft's cow also gets mob attributes and movement speed.
        return createLivingAttributes().add(Attributes.MAX_HEALTH, 10.0);
    }
}
