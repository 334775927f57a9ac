// Stand-in for Minecraft 1.21.1's AttributeMap: an entity's attribute instances, keyed by the attribute object.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();
    private final Consumer<AttributeInstance> onDirty;

    public AttributeMap(AttributeSupplier supplier, Consumer<AttributeInstance> onDirty) {
        this.supplier = supplier;
        this.onDirty = onDirty;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Changes reach only the given consumer, while Minecraft's map also records changed
        // syncable attributes to send to clients.
        return instances.computeIfAbsent(attribute.value(), a -> supplier.create(a, onDirty));
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance i = getInstance(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return i.getValue();
    }

}
