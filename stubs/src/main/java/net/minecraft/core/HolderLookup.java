// Stand-in for Minecraft 1.21.1's HolderLookup: Provider gives registries by key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key);
    }
}
