// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a line against it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getNodes().isEmpty()) throw reader.error("Unknown or incomplete command, see below for error");
            throw reader.error("Incorrect argument for command");
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) throw reader.error("Unknown or incomplete command, see below for error");
        // The command runs once and its return value is passed straight back.
        return command.run(parse.getContext().build(reader.getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            // A node whose requirement fails is invisible: it is neither parsed nor reported.
            if (!child.canUse(contextSoFar.getSource())) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                // A RuntimeException thrown by a parser escapes here, whereas Brigadier turns it
                // into a dispatcher parse error.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                // A redirect continues with the target's children (e.g. /sjobs -> /sympatheticjobs).
                potentials.add(parseNodes(child.getRedirect() != null ? child.getRedirect() : child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) return new ParseResults<>(contextSoFar, original, errors);
        // Prefer a parse that consumed all the input, then one without errors.
        potentials.sort(Comparator.comparingInt(p -> (p.getReader().canRead() ? 2 : 0) + (p.getExceptions().isEmpty() ? 0 : 1)));
        return potentials.get(0);
    }

    /** Completions for the last word of the parsed input, from the children of the node the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        int start = input.lastIndexOf(' ') + 1;
        // Completion here re-parses only the text before the last space and ignores the cursor.
        // Input whose earlier words do not fully parse therefore gets no suggestions, whereas
        // Brigadier suggests from the furthest node the partial parse reached.
        ParseResults<S> before = start == 0 ? null : parse(input.substring(0, start - 1), parse.getContext().getSource());
        if (before != null && before.getReader().canRead()) return Suggestions.empty();
        CommandContextBuilder<S> builder = before == null
            ? new CommandContextBuilder<>(parse.getContext().getSource()) : before.getContext();
        CommandNode<S> node = builder.getNodes().isEmpty() ? root : builder.getNodes().get(builder.getNodes().size() - 1);
        if (node.getRedirect() != null) node = node.getRedirect();
        CommandContext<S> context = builder.build(input);
        // Suggestions are merged by text, so two suggestions with the same text but different
        // ranges collapse into one.
        Map<String, Suggestion> merged = new TreeMap<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(builder.getSource())) continue;
            try {
                child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList()
                    .forEach(s -> merged.putIfAbsent(s.getText(), s));
            } catch (CommandSyntaxException ignored) {
                // A provider that cannot suggest here adds nothing.
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(merged.values())));
    }
}
