// Stand-in for NeoForge 21.1's DeferredHolder: a Holder for an entry registered later; bound on RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Finds its entry on first use, from an earlier bind or a lookup in the registry named by the key,
 * and keeps it. While nothing is found, value() and get() throw IllegalStateException here,
 * whereas NeoForge's DeferredHolder throws NullPointerException.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    void bind(Holder.Reference<R> reference) { this.holder = reference; }

    private Holder.Reference<R> resolve() {
        if (holder == null) {
            @SuppressWarnings("unchecked")
            MappedRegistry<R> registry = (MappedRegistry<R>) MappedRegistry.byKey(
                    ResourceKey.createRegistryKey(key.registry()));
            if (registry != null) holder = registry.getHolder(key).orElse(null);
        }
        return holder;
    }

    @Override public R value() {
        Holder.Reference<R> ref = resolve();
        if (ref == null) throw new IllegalStateException("Trying to access unbound value: " + key.location());
        return ref.value();
    }

    @SuppressWarnings("unchecked")
    @Override public T get() { return (T) value(); }

    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }

    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    @Override public boolean is(TagKey<R> tag) { Holder.Reference<R> ref = resolve(); return ref != null && ref.is(tag); }

    @Override public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.key == key; }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key.location() + "}"; }
}
