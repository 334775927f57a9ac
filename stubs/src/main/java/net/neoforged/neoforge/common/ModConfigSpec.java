// Stand-in for NeoForge 21.1's ModConfigSpec: typed config values in push/pop sections, loaded from a TOML file with tomlj.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.tomlj.Toml;
import org.tomlj.TomlParseResult;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String[]> sectionComments;
    private boolean loaded;
    private Path path;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public boolean isLoaded() { return loaded; }

    /** Every value in the order it was defined. */
    public List<ConfigValue<?>> getValues() { return values; }

    /** For the start: reads the TOML file when it exists (missing or invalid entries take their defaults), then reports loaded. */
    public void load(Path tomlOrNull) {
        path = tomlOrNull;
        TomlParseResult toml = null;
        if (tomlOrNull != null && Files.isRegularFile(tomlOrNull)) {
            try {
                toml = Toml.parse(tomlOrNull);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (toml.hasErrors()) throw new IllegalArgumentException("Invalid config " + tomlOrNull + ": " + toml.errors());
        }
        for (ConfigValue<?> value : values) value.load(toml == null ? null : toml.get(value.path));
        loaded = true;
    }

    /** Writes every value to the file this spec was loaded from (nothing when it had none). */
    public void save() {
        if (path == null) return;
        StringBuilder out = new StringBuilder();
        List<String> section = List.of();
        for (ConfigValue<?> value : values) {
            List<String> valueSection = value.path.subList(0, value.path.size() - 1);
            if (!valueSection.equals(section)) {
                section = valueSection;
                out.append('\n');
                comment(out, sectionComments.get(section));
                out.append('[').append(String.join(".", section)).append("]\n");
            }
            comment(out, value.comment);
            out.append(value.path.get(value.path.size() - 1)).append(" = ").append(value.get()).append('\n');
        }
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            Files.writeString(path, out.toString().stripLeading());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void comment(StringBuilder out, String[] lines) {
        if (lines != null) for (String line : lines) out.append("# ").append(line).append('\n');
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String[]> sectionComments = new LinkedHashMap<>();
        private String[] pendingComment;

        public Builder comment(String... lines) {
            pendingComment = lines;
            return this;
        }

        /**
         * Returns the builder and records nothing, unlike NeoForge, where it marks the next
         * defined value as needing a world restart.
         */
        public Builder worldRestart() { return this; }

        public Builder push(String name) {
            section.add(name);
            if (pendingComment != null) sectionComments.put(List.copyOf(section), pendingComment);
            pendingComment = null;
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(path(name), defaultValue)); }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(path(name), defaultValue, min, max)); }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(new DoubleValue(path(name), defaultValue, min, max)); }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments)); }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        final List<String> path;
        private final T defaultValue;
        private T value;
        String[] comment;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The section names, then the value's own name. */
        public List<String> getPath() { return path; }

        /**
         * Gives the default before load() instead of throwing as NeoForge does.
         */
        public T get() { return value != null ? value : defaultValue; }

        public T getDefault() { return defaultValue; }

        public void set(T value) { this.value = value; }

        public void save() { spec.save(); }

        void load(Object raw) { value = raw == null ? null : convert(raw); }

        /** The TOML value as T, or null when it has the wrong type or is out of range. */
        abstract T convert(Object raw);
    }

    public static class BooleanValue extends ModConfigSpec.ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }

        Boolean convert(Object raw) { return raw instanceof Boolean b ? b : null; }
    }

    public static class DoubleValue extends ModConfigSpec.ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        Double convert(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null;
        }
    }

    public static class IntValue extends ModConfigSpec.ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        Integer convert(Object raw) {
            return raw instanceof Long n && n >= min && n <= max ? (Integer) n.intValue() : null;
        }
    }
}
