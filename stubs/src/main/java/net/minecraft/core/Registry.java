// Stand-in for Minecraft 1.21.1's Registry: id <-> object maps with one Holder.Reference per entry and bound tags.
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /**
     * Minecraft puts writing on WritableRegistry and also takes a RegistrationInfo; here any
     * Registry accepts entries.
     */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    ResourceLocation getKey(T value);
    T get(ResourceLocation id);
    T get(ResourceKey<T> key);
    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);
    Holder<T> wrapAsHolder(T value);
    boolean containsKey(ResourceLocation id);
    boolean containsKey(ResourceKey<T> key);
    Set<ResourceLocation> keySet();
    Stream<Holder.Reference<T>> holders();
    int size();

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);
    /** Replaces all tags of this registry (the start calls this after reading the tag JSON). */
    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

    default Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    default Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(get(key)); }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}
