// Stand-in for Minecraft 1.21.1's AttributeSupplier: the default attributes (and base values) of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private record Entry(Holder<Attribute> holder, double base) {}

    private final Map<Attribute, Entry> entries = new LinkedHashMap<>();

    public static Builder builder() { return new Builder(); }

    public java.util.List<Holder<Attribute>> attributes() {
        return entries.values().stream().map(Entry::holder).toList();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return entries.containsKey(attribute.value()); }

    public double getBaseValue(Holder<Attribute> attribute) {
        Entry e = entries.get(attribute.value());
        if (e == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return e.base();
    }

    // Stand-in: the table is mutable so EntityAttributeModificationEvent can add to a type's defaults.
    public void add(Holder<Attribute> attribute, double base) { entries.put(attribute.value(), new Entry(attribute, base)); }

    public void add(Holder<Attribute> attribute) { add(attribute, attribute.value().getDefaultValue()); }

    AttributeInstance create(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        Entry e = entries.get(attribute);
        if (e == null) return null;
        return new AttributeInstance(e.holder(), e.base(), onDirty);
    }

    public static class Builder {
        private final AttributeSupplier supplier = new AttributeSupplier();

        public Builder add(Holder<Attribute> attribute) { supplier.add(attribute); return this; }
        public Builder add(Holder<Attribute> attribute, double base) { supplier.add(attribute, base); return this; }
        /**
         * In this stub, build returns the same table the builder keeps adding to, so later adds
         * still change it; Minecraft freezes the built supplier and throws on later changes.
         */
        public AttributeSupplier build() { return supplier; }
    }
}
