// Stand-in for Minecraft 1.21.1's MinecraftServer: an overworld, the player list, data-driven registries, ticking and saving.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final PackRepository packRepository = new PackRepository();
    private final PotionBrewing potionBrewing = new PotionBrewing();
    private Runnable reloadAction = () -> {};

    /**
     * Makes the server with an empty ENCHANTMENT and DAMAGE_TYPE registry (the start fills them from data JSON)
     * and an overworld. worldFolder (may be null: nothing saved) holds the overworld's files and playerdata/.
     */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        registryAccess.addRegistry(Registries.ENCHANTMENT);
        registryAccess.addRegistry(Registries.DAMAGE_TYPE);
        this.playerList = new PlayerList(this, worldFolder == null ? null : worldFolder.resolve("playerdata"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder));
    }

    public Path getWorldFolder() { return worldFolder; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public PackRepository getPackRepository() { return packRepository; }
    public PotionBrewing potionBrewing() { return potionBrewing; }

    /** Runs the task at once (the stand-in has a single thread). */
    public void execute(Runnable task) { task.run(); }

    /** The start sets what a reload does (re-read data, rebind tags, feed the reload listeners). */
    public void setReloadAction(Runnable reloadAction) { this.reloadAction = reloadAction; }

    public CompletableFuture<Void> reloadResources(Collection<String> selectedPacks) {
        try {
            reloadAction.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** Loads every level's saved files (call after the attachment types are registered). */
    public void loadAll() { levels.values().forEach(ServerLevel::load); }

    /** ServerTickEvent.Pre, each level's tick, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Saves every level (attachments, saved data) and every player's attachments. */
    public void saveAll() {
        levels.values().forEach(ServerLevel::save);
        playerList.saveAll();
    }
}
