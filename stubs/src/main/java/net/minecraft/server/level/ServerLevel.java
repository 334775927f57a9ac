// Stand-in for Minecraft 1.21.1's ServerLevel: a server-side Level with saved data, ticking and JSON save/load in a folder.
package net.minecraft.server.level;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;

    /** folder holds level.json (game time, level and chunk attachments) and data/ (saved data); null keeps all in memory. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder == null ? null : folder.resolve("data"), server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    @Override public PotionBrewing potionBrewing() { return server.potionBrewing(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    /** Nothing is drawn; gives back how many particles were asked for. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Unlike Minecraft, which sends a particle packet to each player in range and returns how
        // many players it reached, this stub sends nothing and returns count even when no player
        // is present.
        return count;
    }

    /** Game time +1, then each entity's tick() followed by EntityTickEvent.Post. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            // Only EntityTickEvent.Post is posted; NeoForge also posts a cancellable
            // EntityTickEvent.Pre before each entity tick, which this stub leaves out.
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }

    public void save() {
        if (folder == null) return;
        JsonObject json = new JsonObject();
        json.addProperty("gameTime", gameTime);
        json.add("attachments", writeAttachments());
        JsonObject chunks = new JsonObject();
        for (LevelChunk chunk : loadedChunks()) {
            JsonObject attachments = chunk.writeAttachments();
            if (attachments.size() > 0) chunks.add(chunk.getPos().x() + "," + chunk.getPos().z(), attachments);
            chunk.setUnsaved(false);
        }
        json.add("chunks", chunks);
        try {
            Files.createDirectories(folder);
            // The level is written as JSON to level.json, where Minecraft stores level data as NBT
            // and chunks in region files.
            Files.writeString(folder.resolve("level.json"), json.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataStorage.save();
    }

    /** Reads level.json if present (attachment types must be registered first). */
    public void load() {
        Path file = folder == null ? null : folder.resolve("level.json");
        if (file == null || !Files.isRegularFile(file)) return;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            gameTime = json.get("gameTime").getAsLong();
            readAttachments(json.getAsJsonObject("attachments"));
            for (Map.Entry<String, com.google.gson.JsonElement> e : json.getAsJsonObject("chunks").entrySet()) {
                String[] xz = e.getKey().split(",");
                getChunk(Integer.parseInt(xz[0]), Integer.parseInt(xz[1])).readAttachments(e.getValue().getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
