// Stand-in for Minecraft 1.21.1's ServerPlayer: a player on the server, with its server, connection and game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final ClientInformation clientInformation;
    private final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(level, gameProfile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(new Connection(), this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    // Records the message and prints it as the player would read it.
    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
        System.out.println("[chat] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message); }

    // Every message this player was sent, oldest first (for the start and tests).
    public List<Component> getReceivedMessages() { return receivedMessages; }
}
