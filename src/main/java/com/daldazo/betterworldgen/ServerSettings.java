/*
 * Supplies the generation configuration for a new world on a dedicated server from
 * betterworldgen/server.json in the loader's config directory. newWorldConfig reads that file,
 * writes a documented default when it is absent, and falls back to Vanilla on any failure. parse
 * turns a JSON object into a configuration and is also used for self-test scenarios.
 */
package com.daldazo.betterworldgen;

import com.daldazo.betterworldgen.compat.Compat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Generation settings for dedicated servers.
 *
 * <p>The file is read whenever a dedicated server creates a new world; existing worlds keep the
 * values saved in their {@code level.dat}. When the file is missing, a documented default using the
 * Vanilla preset is written so admins have something to edit.</p>
 */
public final class ServerSettings {

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

  private ServerSettings() {
  }

  public static Path file() {
    return FMLPaths.CONFIGDIR.get().resolve("betterworldgen").resolve("server.json");
  }

  /**
   * Returns the configuration for a newly created world. Outside a dedicated server this is always
   * Vanilla.
   */
  public static GenerationConfig newWorldConfig() {
    if (!Compat.isDedicatedServer()) {
      return GenerationConfig.VANILLA;
    }
    final Path file = file();
    if (!Files.isRegularFile(file)) {
      // The default file is written for later edits, but this world still gets Vanilla.
      writeDefault(file);
      return GenerationConfig.VANILLA;
    }
    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
      // Malformed JSON, a root that is not an object, or a non-numeric algorithm all throw and end
      // in the catch below.
      final GenerationConfig config = parse(JsonParser.parseReader(reader).getAsJsonObject());
      BetterWorldGeneration.LOGGER.info("New world uses settings from {}: {}", file, config.summary());
      return config;
    } catch (final Exception exception) {
      BetterWorldGeneration.LOGGER.error("Could not read {}; the new world uses Vanilla generation",
          file, exception);
      return GenerationConfig.VANILLA;
    }
  }

  /**
   * Builds a configuration from a server.json document, or from a selftest scenario which has the
   * same shape. The preset may be a built-in id or a share code; {@code settings} and
   * {@code algorithm} override it.
   */
  public static GenerationConfig parse(final JsonObject root) {
    // Layers apply in order: preset or Vanilla first, then settings on top of that result, then
    // algorithm. A later layer wins where they overlap.
    GenerationConfig config = GenerationConfig.VANILLA;
    // A preset given as an object or array is ignored without a warning.
    if (root.has("preset") && root.get("preset").isJsonPrimitive()) {
      final String preset = root.get("preset").getAsString();
      config = PresetCodec.resolvePreset(preset).orElseGet(() -> {
        BetterWorldGeneration.LOGGER.warn(
            "Unknown preset or share code \"{}\" in server.json; using Vanilla", preset);
        return GenerationConfig.VANILLA;
      });
    }
    if (root.has("settings") && root.get("settings").isJsonObject()) {
      // The current config is passed as the base, so keys missing from settings keep the preset's
      // values.
      config = PresetCodec.fromJson(root.getAsJsonObject("settings"), config);
    }
    if (root.has("algorithm") && root.get("algorithm").isJsonPrimitive()) {
      // getAsInt throws for a value that is not a number. newWorldConfig catches this, while in a
      // self-test scenario it fails the run.
      config = config.withAlgorithm(root.get("algorithm").getAsInt());
    }
    return config;
  }

  private static void writeDefault(final Path file) {
    final JsonObject root = new JsonObject();
    // Only written out; parse never reads it.
    root.addProperty("formatVersion", 1);
    final JsonArray help = new JsonArray();
    help.add("Generation settings for worlds this dedicated server creates. Existing worlds keep the settings in their level.dat.");
    help.add("'preset' is a built-in preset id or a share code (BWG1....) copied from the in-game Saved Presets screen.");
    help.add("Values in 'settings' override the preset. Remove a value to keep the preset's value.");
    help.add("world_shape: 0 = Classic (noise adjustments only), 1 = Endless, 2 = Designed area (vanilla outside), 3 = Island map (ocean outside).");
    final StringBuilder presets = new StringBuilder("Built-in presets:");
    for (final BuiltInPreset preset : BuiltInPreset.values()) {
      presets.append(' ').append(preset.id());
    }
    help.add(presets.toString());
    // One help line per setting gives its range and its Vanilla value, each to two decimals.
    for (final WorldgenSetting setting : WorldgenSetting.all()) {
      help.add(String.format(Locale.ROOT, "%s: %.2f to %.2f, vanilla %.2f",
          setting.id(), setting.min(), setting.max(), setting.vanilla()));
    }
    root.add("help", help);
    // The default names the vanilla preset with an empty settings object, so reading it back
    // yields Vanilla.
    root.addProperty("preset", "vanilla");
    root.add("settings", new JsonObject());
    try {
      // Creates the betterworldgen folder first. A write failure only logs a warning, and
      // newWorldConfig returns Vanilla either way.
      Files.createDirectories(file.getParent());
      Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
    } catch (final IOException exception) {
      BetterWorldGeneration.LOGGER.warn("Could not write {}", file, exception);
    }
  }
}
