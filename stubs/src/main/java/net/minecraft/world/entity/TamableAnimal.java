// Stand-in for Minecraft 1.21.1's TamableAnimal: an animal that may have an owner.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class TamableAnimal extends net.minecraft.world.entity.animal.Animal {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(UUID ownerUUID) { this.ownerUUID = ownerUUID; }
}
