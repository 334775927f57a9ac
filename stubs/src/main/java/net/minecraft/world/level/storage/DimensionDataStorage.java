// Stand-in for Minecraft 1.21.1's DimensionDataStorage: SavedData by name, kept as <folder>/<name>.json.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path folder;
    private final HolderLookup.Provider registries;

    /** folder may be null: then nothing is read or written. */
    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        Path file = file(name);
        if (file == null || !Files.isRegularFile(file)) return null;
        try {
            CompoundTag tag = CompoundTag.fromJson(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
            T data = factory.deserializer().apply(tag, registries);
            cache.put(name, data);
            return data;
        } catch (IOException e) {
            // A failed read throws here, while Minecraft logs the error and returns null.
            throw new UncheckedIOException(e);
        }
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry to its file and clears its dirty flag. */
    public void save() {
        if (folder == null) return;
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().isDirty()) continue;
                CompoundTag tag = e.getValue().save(new CompoundTag(), registries);
                // Writes JSON to name.json, where Minecraft writes compressed NBT to name.dat.
                Files.writeString(file(e.getKey()), tag.toJson().toString(), StandardCharsets.UTF_8);
                e.getValue().setDirty(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(String name) { return folder == null ? null : folder.resolve(name + ".json"); }
}
