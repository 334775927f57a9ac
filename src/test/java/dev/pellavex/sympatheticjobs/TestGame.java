package dev.pellavex.sympatheticjobs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.state.JobProgress;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.function.ThrowingConsumer;

import standin.Launcher;

/** Boots the mod once per test run through the start's own steps, in target/test-run, and joins players. */
public final class TestGame {
    private static Launcher launcher;

    private TestGame() {
    }

    public static synchronized Launcher game() {
        if (launcher == null) {
            Path dir = Path.of("target", "test-run");
            delete(dir);
            launcher = new Launcher(dir);
            launcher.loadMod();
            launcher.startServer();
        }
        return launcher;
    }

    /** A new player joins and becomes the one the client plays. */
    public static ServerPlayer join(String name) {
        return game().join(name);
    }

    /** A new player at (x, 64, z) holding the job at the level (none when job is null). */
    public static ServerPlayer worker(String name, JobId job, int level, double x, double z) {
        ServerPlayer player = join(name);
        player.setPos(x, 64, z);
        if (job != null) {
            JobsPlayerState state = JobsStateManager.get(player);
            state.addJob(job);
            state.setProgress(job, new JobProgress(level, 0));
        }
        return player;
    }

    public static double xp(ServerPlayer player, JobId job) {
        return JobsStateManager.get(player).progress(job).progress();
    }

    /** Whether the player was told the translated message. */
    public static boolean told(ServerPlayer player, String key, Object... args) {
        String text = Component.translatable(key, args).getString();
        return player.getReceivedMessages().stream().anyMatch(message -> message.getString().equals(text));
    }

    /**
     * Runs body, given the file's path, with a datapack of one file in front of the mod's data (`/sjobs config reload`),
     * then reloads without it.
     */
    public static void withDataPack(String file, String json, ThrowingConsumer<Path> body) throws Throwable {
        Path pack = Files.createTempDirectory("jobs-pack");
        Path path = pack.resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        thread.setContextClassLoader(new URLClassLoader(new URL[] {pack.toUri().toURL()}, original));
        try {
            game().run("/sjobs config reload");
            body.accept(path);
        } finally {
            thread.setContextClassLoader(original);
            game().run("/sjobs config reload");
        }
    }

    public static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
