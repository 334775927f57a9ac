// Stand-in for Minecraft 1.21.1's PreparableReloadListener: something re-read when data reloads (the stand-in reloads in one step).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reads what it needs from the resource manager and applies it, at once. */
    void reload(ResourceManager manager);

    default String getName() { return getClass().getSimpleName(); }
}
