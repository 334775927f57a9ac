// Stand-in for Minecraft 1.21.1's ResourceManager: data files by id (ns:path with extension).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Files under directory (in any namespace) whose id passes the filter, in id order. */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);

    Optional<Resource> getResource(ResourceLocation id);
}
