// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: a server player's connection handle.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handles no packets, unlike Minecraft's; it only holds the connection and player.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public Connection getConnection() { return connection; }
}
