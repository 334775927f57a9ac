/*
 * Collects validation findings about job data as severity-tagged entries and presents them two
 * ways. log writes each one to the mod logger at error or warn level, and report sends each one to
 * a command source as chat. Callers add findings through error or warn, then use hasErrors or
 * isClean to decide what to do next.
 */
package dev.pellavex.sympatheticjobs.common.config;

import dev.pellavex.sympatheticjobs.SympatheticJobs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * Every validation finding in one place.
 */
public final class JobsValidationReport {

    /**
     * Only ERROR entries make hasErrors true, but a WARNING entry still makes isClean false.
     */
    public enum Severity {
        ERROR,
        WARNING
    }

    /**
     * toString renders a finding as, for example, "ERROR jobs/miner.json [xp]: must be positive",
     * the form used in both log lines and chat lines.
     */
    public record Entry(Severity severity, String file, String key, String message) {
        @Override
        public String toString() {
            return severity + " " + file + " [" + key + "]: " + message;
        }
    }

    /**
     * Entries are appended in call order and never removed, so log and report list findings in the
     * order they were recorded.
     */
    private final List<Entry> entries = new ArrayList<>();

    public void error(String file, String key, String message) {
        this.entries.add(new Entry(Severity.ERROR, file, key, message));
    }

    public void warn(String file, String key, String message) {
        this.entries.add(new Entry(Severity.WARNING, file, key, message));
    }

    /**
     * Returns an unmodifiable snapshot: callers cannot change the report through it, and findings
     * added later do not appear in it.
     */
    public List<Entry> entries() {
        return List.copyOf(this.entries);
    }

    public boolean hasErrors() {
        return this.entries.stream().anyMatch(entry -> entry.severity() == Severity.ERROR);
    }

    /**
     * True only when there are no entries at all; a report holding only warnings is not clean even
     * though hasErrors is false.
     */
    public boolean isClean() {
        return this.entries.isEmpty();
    }

    public void log() {
        if (this.entries.isEmpty()) {
            SympatheticJobs.LOGGER.info("Sympathetic Jobs data validated with no findings");
            return;
        }
        for (Entry entry : this.entries) {
            if (entry.severity() == Severity.ERROR) {
                SympatheticJobs.LOGGER.error("Jobs data: {}", entry);
            } else {
                SympatheticJobs.LOGGER.warn("Jobs data: {}", entry);
            }
        }
    }

    /** Sends the findings to a command source as chat lines and returns how many there are. */
    public int report(CommandSourceStack source) {
        if (this.entries.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No findings: all job data is valid."), false);
            return 0;
        }
        for (Entry entry : this.entries) {
            if (entry.severity() == Severity.ERROR) {
                // Errors go out through sendFailure, while warnings go through sendSuccess with
                // broadcasting off, so only the command source sees them.
                source.sendFailure(Component.literal(entry.toString()));
            } else {
                source.sendSuccess(() -> Component.literal(entry.toString()), false);
            }
        }
        return this.entries.size();
    }
}
