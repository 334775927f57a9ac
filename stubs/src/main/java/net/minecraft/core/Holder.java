// Stand-in for Minecraft 1.21.1's Holder: gives an object and tells its registry key and tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(TagKey<T> tag);

    /** The registry key, or null for a direct holder. */
    default ResourceKey<T> getKey() { return unwrapKey().orElse(null); }

    default boolean is(Holder<T> other) { return other != null && value() == other.value(); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    /** A holder of an object outside any registry; tag checks ask the registry that owns the tag. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

        @Override public boolean is(TagKey<T> tag) {
            MappedRegistry<T> registry = MappedRegistry.byKey(tag.registry());
            return registry != null && registry.wrapAsHolder(value) instanceof Reference<T> ref && ref.is(tag);
        }
    }

    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T value;
        Set<TagKey<T>> tags = Set.of();

        public Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        public Registry<T> owner() { return owner; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        @Override public String toString() { return "Reference{" + key.location() + "=" + value + "}"; }
    }
}
