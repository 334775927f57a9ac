// Stand-in for Minecraft 1.21.1's EntitySelector: a parsed player name or @s/@p/@a, resolved against the server's players.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final char selector;
    private final String playerName;

    /** {@code selector} is 's', 'p' or 'a' for @s/@p/@a; with a player name it is ignored. */
    public EntitySelector(char selector, String playerName) {
        this.selector = selector;
        this.playerName = playerName;
    }

    public boolean includesMultiple() { return playerName == null && selector == 'a'; }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        if (playerName == null && selector == 's') {
            return source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
        }
        List<ServerPlayer> all = new ArrayList<>();
        if (source.getServer() != null) {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) all.add(player);
        }
        if (playerName != null) {
            return all.stream().filter(p -> p.getGameProfile().getName().equalsIgnoreCase(playerName)).toList();
        }
        // @p here gives the source's own player if it is online, else the first player in the
        // list, with no distance check; Minecraft picks the player nearest the source's position.
        if (selector == 'p') {
            ServerPlayer self = source.getPlayer();
            if (self != null && all.contains(self)) return List.of(self);
            return all.isEmpty() ? List.of() : List.of(all.get(0));
        }
        return all;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        // With more than one match this returns the first; Minecraft throws unless exactly one
        // player matches.
        if (players.isEmpty()) throw new CommandSyntaxException(Component.literal("No player was found"));
        return players.get(0);
    }
}
