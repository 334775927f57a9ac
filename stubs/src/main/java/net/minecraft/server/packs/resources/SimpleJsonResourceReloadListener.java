// Stand-in for Minecraft 1.21.1's SimpleJsonResourceReloadListener: reads <ns>:<directory>/**/*.json as ns:path-without-.json and calls apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    public void reload(ResourceManager manager) {
        // Prepare and apply run at once on this thread, where Minecraft prepares on a background
        // executor and applies after a reload barrier.
        apply(prepare(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY);
    }

    /** Files that fail to parse are reported on stderr and left out. */
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json != null) out.put(id, json);
            } catch (IOException | RuntimeException e) {
                System.err.println("Couldn't parse data file " + id + " from " + file + ": " + e);
            }
        });
        return out;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);
}
