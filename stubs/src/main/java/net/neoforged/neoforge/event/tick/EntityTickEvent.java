// Stand-in for NeoForge 21.1's EntityTickEvent: posted around an entity's tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.Entity;

public abstract class EntityTickEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
    protected EntityTickEvent(Entity entity) { super(entity); }

    public static class Post extends EntityTickEvent {
        public Post(Entity entity) { super(entity); }
    }
}
