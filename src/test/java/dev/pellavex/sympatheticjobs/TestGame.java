package dev.pellavex.sympatheticjobs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;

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

    public static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
