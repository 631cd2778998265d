/*
 * Translates presets between the forms users and files supply: toJson writes every setting under
 * its id, fromJson applies numeric entries over a base config, and resolvePreset turns a typed
 * name into a config.
 */
package com.daldazo.betterworldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Optional;

/** Converts presets between user-facing strings, JSON, and generation settings. */
public final class PresetCodec {
    private PresetCodec() {}

    public static JsonObject toJson(GenerationConfig config) {
        JsonObject values = new JsonObject();
        for (WorldgenSetting setting : WorldgenSetting.all()) {
            values.addProperty(setting.id(), config.get(setting));
        }
        return values;
    }

    /** Missing or non-numeric values keep their value from {@code base}. */
    public static GenerationConfig fromJson(JsonObject values, GenerationConfig base) {
        GenerationConfig config = base;
        for (WorldgenSetting setting : WorldgenSetting.all()) {
            JsonElement element = values.get(setting.id());
            // Strings, booleans, nulls and nested objects are skipped, and numbers are clamped by
            // GenerationConfig.with.
            if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                config = config.with(setting, element.getAsDouble());
            }
        }
        return config;
    }

    public static Optional<GenerationConfig> resolvePreset(String name) {
        if (name == null || name.isBlank()) {
            return Optional.empty();
        }
        // A share code is tried before preset ids, so input that decodes wins over a preset of the
        // same name.
        Optional<GenerationConfig> code = ShareCode.decode(name);
        if (code.isPresent()) {
            return code;
        }
        // Stripped and lower-cased, so " Pangaea " matches the pangaea preset.
        String id = name.strip().toLowerCase(Locale.ROOT);
        for (BuiltInPreset preset : BuiltInPreset.values()) {
            if (preset.id().equals(id)) {
                return Optional.of(preset.config());
            }
        }
        return Optional.empty();
    }
}
