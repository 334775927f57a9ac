// Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command (player or console), its permission level and where its messages go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    /** The source for a player typing a command; operators have level 4 (2 is enough for most commands). */
    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel) {
        ServerLevel level = player.serverLevel();
        return new CommandSourceStack(level.getServer(), level, player, permissionLevel, player.getGameProfile().getName());
    }

    /** The server console: full permission, messages printed to stdout. */
    public static CommandSourceStack forConsole(MinecraftServer server) {
        return new CommandSourceStack(server, server.overworld(), null, 4, "Server");
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Entity getEntity() { return entity; }
    public String getTextName() { return textName; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException(Component.literal("A player is required to run this command here"));
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { sendSystemMessage(message.get()); }

    public void sendFailure(Component message) { sendSystemMessage(message); }

    /** To the source's player, or printed when the source is the console; other entities ignore messages. */
    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else if (entity == null) {
            System.out.println(message.getString());
        }
    }
}
