// Stand-in for the Sympathetic Attributes core's logical attribute registry: definitions by id.
package dev.fatsanfatih.sympatheticattributes.api.attribute;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class LogicalAttributeRegistry {
    private final Map<ResourceLocation, LogicalAttributeDefinition> byId = new LinkedHashMap<>();

    public synchronized void register(LogicalAttributeDefinition definition) {
        if (byId.putIfAbsent(definition.id(), definition) != null) {
            throw new IllegalArgumentException("logical attribute already registered: " + definition.id());
        }
    }

    public synchronized boolean contains(ResourceLocation id) { return id != null && byId.containsKey(id); }

    public synchronized Optional<LogicalAttributeDefinition> resolve(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public synchronized Collection<LogicalAttributeDefinition> all() {
        return Collections.unmodifiableList(new java.util.ArrayList<>(byId.values()));
    }
}
