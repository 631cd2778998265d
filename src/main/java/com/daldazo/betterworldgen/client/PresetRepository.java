/*
 * Stores named world generation presets and an optional default preset name in one JSON file under
 * the config directory. Every public call reads the whole file fresh through read, and each change
 * builds a new map from that result and rewrites the whole file with write, so no state is cached
 * between calls. read tolerates a missing or broken file and individually bad presets, returning
 * whatever it could load, but a change refuses to rewrite a file that could not be read. It
 * accepts both the versioned layout and an older layout with presets at the root, while write
 * always produces the versioned layout.
 */
package com.daldazo.betterworldgen.client;

import com.daldazo.betterworldgen.BetterWorldGeneration;
import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.PresetCodec;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.loading.FMLPaths;

final class PresetRepository {
    private static final int FORMAT_VERSION = 1;

    private static final String FORMAT_VERSION_KEY = "formatVersion";

    private static final String DEFAULT_PRESET_KEY = "defaultPreset";

    private static final String PRESETS_KEY = "presets";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private PresetRepository() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR
                .get()
                .resolve("betterworldgen")
                .resolve("presets.json");
    }

    static Map<String, GenerationConfig> load() {
        // Returns a mutable copy, so callers can change it without touching later reads.
        return new LinkedHashMap<>(PresetRepository.read().presets());
    }

    static Optional<NamedPreset> loadDefault() {
        final PresetData data = PresetRepository.read();
        if (data.defaultPresetName() == null) {
            return Optional.empty();
        }
        // read keeps a default name only if it matches a loaded preset, so this lookup finds a
        // config.
        return Optional.of(new NamedPreset(
                data.defaultPresetName(), data.presets().get(data.defaultPresetName())));
    }

    static Optional<String> loadDefaultName() {
        return Optional.ofNullable(PresetRepository.read().defaultPresetName());
    }

    private static PresetData read() {
        final Map<String, GenerationConfig> presets = new LinkedHashMap<>();
        final Path file = file();
        // A missing file, or a directory in its place, means no presets and no default.
        if (!Files.isRegularFile(file)) {
            return new PresetData(presets, null, null);
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            final JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Files without the versioned layout hold the presets directly at the root.
            final boolean structured = root.has(FORMAT_VERSION_KEY)
                    && root.has(PRESETS_KEY)
                    && root.get(PRESETS_KEY).isJsonObject();
            // E.g. {"formatVersion":1,"presets":{"a":{...}}} is read from presets, while
            // {"a":{...}} is read from the root. A root with formatVersion but no presets object
            // is read as the old layout, and its formatVersion number is then skipped as a
            // non-object entry.
            final JsonObject presetValues = structured
                    ? root.getAsJsonObject(PRESETS_KEY)
                    : root;
            for (final Map.Entry<String, JsonElement> entry : presetValues.entrySet()) {
                if (!entry.getValue().isJsonObject()) {
                    continue;
                }
                // A preset that fails to decode is logged and dropped, and the remaining presets
                // still load.
                try {
                    presets.put(
                            entry.getKey(),
                            PresetCodec.fromJson(
                                    entry.getValue().getAsJsonObject(),
                                    GenerationConfig.VANILLA));
                } catch (final RuntimeException exception) {
                    BetterWorldGeneration.LOGGER.warn(
                            "Could not load world generation preset {}", entry.getKey(), exception);
                }
            }
            // The old layout never carries a default, and a default naming a preset that is absent
            // or failed to load is discarded.
            String defaultPresetName = null;
            if (structured
                    && root.has(DEFAULT_PRESET_KEY)
                    && root.get(DEFAULT_PRESET_KEY).isJsonPrimitive()) {
                final String candidate = root.get(DEFAULT_PRESET_KEY).getAsString();
                if (presets.containsKey(candidate)) {
                    defaultPresetName = candidate;
                }
            }
            return new PresetData(presets, defaultPresetName, null);
        } catch (final Exception exception) {
            BetterWorldGeneration.LOGGER.warn("Could not load world generation presets", exception);
            return new PresetData(presets, null, exception);
        }
    }

    static void save(final String name, final GenerationConfig config) throws IOException {
        final String cleanName = name.trim();
        // The length is checked after trimming, so "  x  " is saved as "x". An existing name is
        // overwritten in place and keeps its position.
        if (cleanName.isEmpty() || cleanName.length() > 32) {
            throw new IOException("Preset names must contain 1-32 characters");
        }
        final PresetData data = PresetRepository.read().writable();
        final Map<String, GenerationConfig> presets = new LinkedHashMap<>(data.presets());
        presets.put(cleanName, config);
        write(presets, data.defaultPresetName());
    }

    static void delete(final String name) throws IOException {
        final PresetData data = PresetRepository.read().writable();
        final Map<String, GenerationConfig> presets = new LinkedHashMap<>(data.presets());
        // Removing an absent name still rewrites the file, which converts an old-layout file to
        // the versioned layout.
        presets.remove(name);
        final String defaultPresetName =
                name.equals(data.defaultPresetName()) ? null : data.defaultPresetName();
        write(presets, defaultPresetName);
    }

    static void setDefault(final String name) throws IOException {
        final PresetData data = PresetRepository.read().writable();
        // Only a name already stored in the file can become the default.
        if (!data.presets().containsKey(name)) {
            throw new IOException("Preset does not exist: " + name);
        }
        write(data.presets(), name);
    }

    static void clearDefault() throws IOException {
        final PresetData data = PresetRepository.read().writable();
        write(data.presets(), null);
    }

    private static void write(
            final Map<String, GenerationConfig> presets, final String defaultPresetName)
            throws IOException {
        final Path file = file();
        Files.createDirectories(file.getParent());
        final JsonObject root = new JsonObject();
        root.addProperty(FORMAT_VERSION_KEY, FORMAT_VERSION);
        // Omits a default that no longer names a stored preset.
        if (defaultPresetName != null && presets.containsKey(defaultPresetName)) {
            root.addProperty(DEFAULT_PRESET_KEY, defaultPresetName);
        }
        final JsonObject presetValues = new JsonObject();
        for (final Map.Entry<String, GenerationConfig> entry : presets.entrySet()) {
            presetValues.add(entry.getKey(), PresetCodec.toJson(entry.getValue()));
        }
        root.add(PRESETS_KEY, presetValues);
        // Write to a temporary file first, then replace the real file.
        final Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        }
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
    }

    private record PresetData(
            Map<String, GenerationConfig> presets, String defaultPresetName, Exception failure) {
        // A file that could not be read is left as it is, so a change cannot wipe its presets.
        PresetData writable() throws IOException {
            if (failure != null) {
                throw new IOException("Could not read presets.json; fix or remove it first", failure);
            }
            return this;
        }
    }

    /**
     * Returned by loadDefault to pair the default name with its config.
     */
    record NamedPreset(String name, GenerationConfig config) {
    }
}
