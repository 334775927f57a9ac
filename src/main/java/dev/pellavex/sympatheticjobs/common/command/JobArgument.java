package dev.pellavex.sympatheticjobs.common.command;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.pellavex.sympatheticjobs.api.JobId;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/**
 * Brigadier argument for a profession, resolving and tab-completing against the fixed {@link JobId}
 * set. Encodes the id string.
 *
 * <p>This is a platform-neutral {@link ArgumentType} (its {@code listSuggestions} overrides
 * Brigadier default, which is always available), so it ships in common without pulling any
 * platform packet API. How it is <em>registered</em> on the command argument-type registry is the
 * loader-specific step and lives in {@link JobsCommandArguments} (NeoForge). Use it in commands via
 * {@code Commands.argument("job", JobArgument.job())}.
 */
public final class JobArgument implements ArgumentType<JobId> {
    /**
     * Takes the raw token as the id, so the error message echoes exactly what was typed.
     */
    private static final DynamicCommandExceptionType UNKNOWN_JOB = new DynamicCommandExceptionType(
            id -> Component.literal("Unknown profession: " + id));

    private JobArgument() {
    }

    /** A fresh job argument type. */
    public static JobArgument job() {
        return new JobArgument();
    }

    /** The job selected by an argument of this type. */
    public static JobId getJob(CommandContext<?> ctx, String name) {
        // Throws if no argument with this name was parsed, or if it was parsed by a different
        // type.
        return ctx.getArgument(name, JobId.class);
    }

    @Override
    public JobId parse(StringReader reader) throws CommandSyntaxException {
        // Reads a single unquoted token, so a job id can only be written as a plain word without
        // quotes.
        String raw = reader.readUnquotedString();
        Optional<JobId> job = JobId.byId(raw);
        // An unknown id fails the parse with a syntax error instead of producing a null job.
        return job.orElseThrow(() -> UNKNOWN_JOB.create(raw));
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Suggestions come straight from JobId.ALL, so a new JobId is completed without changes
        // here. suggest() filters them by what has been typed so far.
        return SharedSuggestionProvider.suggest(Arrays.stream(JobId.ALL).map(JobId::id).toList(), builder);
    }

    @Override
    public Collection<String> getExamples() {
        // These are fixed literals and are not derived from JobId.ALL.
        return List.of("miner", "cook", "guardian");
    }
}
