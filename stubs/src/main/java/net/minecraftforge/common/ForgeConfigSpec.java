// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/** A config layout: sections and typed values with defaults; values are readable once loaded from a file. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Loads the values from a TOML file; a missing file, value or comment, or an invalid value
     * (corrected to its default) is written back to the file.
     */
    public void loadFrom(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build()) {
            config.load();
            boolean changed = false;
            Map<List<String>, String> comments = new LinkedHashMap<>();
            for (ConfigValue<?> value : values) {
                if (value.parse(config.get(value.path)) == null) {
                    config.set(value.path, value.stored());
                    changed = true;
                }
                comments.put(value.path, value.comment);
            }
            comments.putAll(sectionComments);
            for (Map.Entry<List<String>, String> comment : comments.entrySet()) {
                if (!Objects.equals(comment.getValue(), config.getComment(comment.getKey()))) {
                    config.setComment(comment.getKey(), comment.getValue());
                    changed = true;
                }
            }
            if (changed) config.save();
            for (ConfigValue<?> value : values) value.load(config.get(value.path));
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        /** Comment for the next section or value. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("Attempted to pop past the root");
            path.remove(path.size() - 1);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, note("Range: " + min + " ~ " + max), min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            List<String> names = new ArrayList<>();
            for (V constant : defaultValue.getDeclaringClass().getEnumConstants()) names.add(constant.name());
            return add(new EnumValue<>(key(name), defaultValue, note("Allowed Values: " + String.join(", ", names))));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: still in " + path);
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return List.copyOf(key);
        }

        private String note(String line) {
            String text = comment == null ? line : comment + "\n" + line;
            comment = null;
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** One value of the config: its file path, default and comment. */
    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        /** The value read from the file, or null when it is missing or invalid. */
        abstract T parse(Object raw);

        Object stored() {
            return defaultValue;
        }

        void load(Object raw) {
            value = parse(raw);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(Object raw) {
            // Any int that is not an Integer within min..max makes loadFrom write the default
            // back. Forge's range check instead clamps a number outside the range to the nearer
            // bound, and uses the default only for a value that is not a number.
            return raw instanceof Integer i && i >= min && i <= max ? i : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final T defaultValue;

        EnumValue(List<String> path, T defaultValue, String comment) {
            super(path, defaultValue, comment);
            this.defaultValue = defaultValue;
        }

        @Override
        T parse(Object raw) {
            for (T constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                if (raw instanceof String name && constant.name().equalsIgnoreCase(name)) return constant;
            }
            return null;
        }

        @Override
        Object stored() {
            return defaultValue.name();
        }
    }
}
