// Stand-in for Minecraft 1.21.1's MappedRegistry: the one working Registry implementation.
package net.minecraft.core;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private static final Map<ResourceLocation, MappedRegistry<?>> BY_KEY = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        BY_KEY.put(key.location(), this);
    }

    /** The latest registry created under this key (built-in or the running server's data-driven one). */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) BY_KEY.get(key.location());
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * No frozen check here; Minecraft throws when an entry is registered into a frozen registry.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location())) throw new IllegalStateException("Duplicate registration " + entryKey.location() + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(this, entryKey, value);
        byId.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }
    @Override public T get(ResourceLocation id) { Holder.Reference<T> r = id == null ? null : byId.get(id); return r == null ? null : r.value(); }
    @Override public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return getHolder(k.location()); }
    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public boolean containsKey(ResourceKey<T> k) { return byId.containsKey(k.location()); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Stream<Holder.Reference<T>> holders() { return List.copyOf(byId.values()).stream(); }
    @Override public int size() { return byId.size(); }
    @Override public Iterator<T> iterator() { return holders().map(Holder::value).iterator(); }

    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }

    @Override public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        tags = new LinkedHashMap<>();
        newTags.forEach((k, v) -> tags.put(k, List.copyOf(v)));
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new IdentityHashMap<>();
        tags.forEach((tag, holders) -> holders.forEach(h -> {
            Holder.Reference<T> ref = byValue.get(h.value());
            // A holder whose value is not registered here is skipped silently; Minecraft throws
            // for a direct holder or one from outside the registry.
            if (ref != null) perHolder.computeIfAbsent(ref, r -> new HashSet<>()).add(tag);
        }));
        byId.values().forEach(r -> r.tags = Set.copyOf(perHolder.getOrDefault(r, Set.of())));
    }

    @Override public String toString() {
        return "Registry[" + key.location() + ", " + byId.keySet().stream().map(Object::toString).collect(Collectors.joining(",")) + "]";
    }
}
