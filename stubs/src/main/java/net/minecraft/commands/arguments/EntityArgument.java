// Stand-in for Minecraft 1.21.1's EntityArgument: a player argument (name, @s, @p, @a) for one player or many.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument player() { return new EntityArgument(true); }
    public static EntityArgument players() { return new EntityArgument(false); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
        throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException(Component.literal("No player was found"));
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Minecraft also accepts @r and @e, and bracketed filters after any selector, but this
            // stub knows only @s, @p and @a, with no filters.
            if (kind != 's' && kind != 'p' && kind != 'a') {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '@" + (kind == ' ' ? "" : kind) + "'");
            }
            selector = new EntitySelector(kind, null);
        } else {
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw reader.error("Invalid name or UUID");
            selector = new EntitySelector(' ', name);
        }
        if (single && selector.includesMultiple()) {
            reader.setCursor(start);
            throw reader.error("Only one player is allowed, but the provided selector allows more than one");
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(single ? List.of("@s", "@p") : List.of("@s", "@p", "@a"));
        if (context.getSource() instanceof CommandSourceStack source && source.getServer() != null) {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                candidates.add(player.getGameProfile().getName());
            }
        }
        return SharedSuggestionProvider.suggest(candidates, builder);
    }
}
