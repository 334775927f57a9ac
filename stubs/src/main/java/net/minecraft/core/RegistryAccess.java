// Stand-in for Minecraft 1.21.1's RegistryAccess: the server's registries (data-driven ones, then the built-in ones).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

    /** Adds (or replaces) a registry; the start makes one per data-driven registry and fills it from JSON. */
    public <T> Registry<T> addRegistry(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        registries.put(key.location(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<?> own = registries.get(key.location());
        if (own == null) own = BuiltInRegistries.REGISTRY.get(key.location());
        return Optional.ofNullable((Registry<T>) own);
    }

    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key) {
        return this.<T>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    @Override
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) { return registryOrThrow(key); }
}
