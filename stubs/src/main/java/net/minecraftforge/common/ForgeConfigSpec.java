// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

/**
 * A list of typed values with defaults (and ranges), grouped in sections. The host loads it from a TOML file:
 * missing or wrong-typed values take their default, numbers outside their range are clamped, and the corrected
 * file is written back.
 */
public class ForgeConfigSpec {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Host wiring: reads (or creates) the file, corrects it and makes the values readable. */
    public synchronized void load(Path file) {
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try {
                read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
            } catch (ParsingException e) {
                LOGGER.warn("Config file {} is not valid TOML ({}); replacing it with defaults", file, e.getMessage());
                try {
                    Files.move(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                    // the file is rewritten below anyway
                }
            }
        }
        boolean changed = read == null;
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : read.get(value.path);
            changed |= !value.accept(raw);
        }
        this.file = file;
        loaded = true;
        if (changed) save();
    }

    /** Host wiring: writes the current values (sections in definition order, ranges as comments). */
    public synchronized void save() {
        if (file == null) return;
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.value);
            if (value.min != null) out.setComment(value.path, " Range: " + value.min + " ~ " + value.max);
        }
        try {
            Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(out, file, WritingMode.REPLACE);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not write config file {}", file, e);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String path) {
            currentPath.addAll(split(path));
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, null, null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max) throw new IllegalArgumentException("Range min must be less than or equal to max");
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Default value " + defaultValue + " is out of range [" + min + ", " + max + "] for " + path);
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalArgumentException("Missing pop(): still in section " + String.join(".", currentPath));
            return new ForgeConfigSpec(values);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            for (ConfigValue<?> existing : values) {
                if (existing.path.equals(full)) throw new IllegalArgumentException("Duplicate config value " + String.join(".", full));
            }
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Long min;
        private final Long max;
        private volatile T value;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Long min, Long max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        /** Changes the value at run time (corrected like a loaded one) and saves the file. */
        public void set(T newValue) {
            // Forge's set only stores the value and leaves writing the file to a separate save
            // call; this stub also corrects the value as on load and rewrites the whole file each
            // time.
            accept(newValue);
            if (spec != null) spec.save();
        }

        /** Stores raw as the value, or its correction; false when a correction was needed. */
        boolean accept(Object raw) {
            T corrected = correct(raw);
            value = corrected;
            return corrected.equals(raw);
        }

        @SuppressWarnings("unchecked")
        private T correct(Object raw) {
            if (raw == null) return defaultValue;
            if (min != null) {
                if (!(raw instanceof Number number) || number.doubleValue() != Math.rint(number.doubleValue())) return defaultValue;
                long clamped = Math.max(min, Math.min(max, number.longValue()));
                return (T) Integer.valueOf((int) clamped);
            }
            return defaultValue.getClass().isInstance(raw) ? (T) raw : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, null, null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, (long) min, (long) max);
        }
    }
}
