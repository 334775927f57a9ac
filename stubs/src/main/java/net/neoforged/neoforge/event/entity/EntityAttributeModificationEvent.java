// Stand-in for NeoForge 21.1's EntityAttributeModificationEvent: lets mods add attributes to living entity types.
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class EntityAttributeModificationEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, List<Holder<Attribute>>> attributes;

    /** The map (each living type's attributes) is changed in place by {@link #add}. */
    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, List<Holder<Attribute>>> attributes) {
        this.attributes = attributes;
    }

    public List<EntityType<? extends LivingEntity>> getTypes() { return List.copyOf(attributes.keySet()); }

    public boolean has(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        return attributes.getOrDefault(type, List.of()).stream().anyMatch(h -> h.value() == attribute.value());
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        if (!has(type, attribute)) attributes.computeIfAbsent(type, t -> new ArrayList<>()).add(attribute);
    }
}
