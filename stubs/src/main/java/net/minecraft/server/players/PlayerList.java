// Stand-in for Minecraft 1.21.1's PlayerList: the connected players; saves/loads their attachments as playerdata/<uuid>.json.
package net.minecraft.server.players;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final Path playerDataFolder;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, Path playerDataFolder) {
        this.server = server;
        this.playerDataFolder = playerDataFolder;
    }

    public MinecraftServer getServer() { return server; }
    /**
     * Returns a copy, where Minecraft returns its live list.
     */
    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** Loads the player's saved attachments, lists it and adds it to its level (EntityJoinLevelEvent). */
    public void placeNewPlayer(ServerPlayer player) {
        Path file = file(player);
        if (file != null && Files.isRegularFile(file)) {
            try {
                player.readAttachments(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** Saves the player, unlists it and removes it from its level. */
    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public void saveAll() { players.forEach(this::save); }

    private void save(ServerPlayer player) {
        Path file = file(player);
        if (file == null) return;
        try {
            Files.createDirectories(playerDataFolder);
            // Only the attachments are written, as JSON, where Minecraft saves the full player as
            // NBT in playerdata/<uuid>.dat.
            Files.writeString(file, player.writeAttachments().toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(ServerPlayer player) {
        return playerDataFolder == null ? null : playerDataFolder.resolve(player.getUUID() + ".json");
    }
}
