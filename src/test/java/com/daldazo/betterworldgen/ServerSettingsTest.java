/*
 * Checks ServerSettings.parse, which turns the server.json object into a GenerationConfig. The
 * preset is a built-in id or a share code, the settings block and then the algorithm are layered
 * over it, and a preset that cannot be read leaves vanilla underneath.
 */
package com.daldazo.betterworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class ServerSettingsTest {
    private static GenerationConfig parse(String json) {
        // Single quotes are swapped for double quotes, so no test string here can hold a literal
        // apostrophe.
        JsonObject root = JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject();
        return ServerSettings.parse(root);
    }

    @Test
    void presetIsBuiltInIdOrShareCode() {
        // Surrounding spaces and a capital letter still select the pangaea preset.
        assertEquals(BuiltInPreset.PANGAEA.config(), parse("{'preset': ' Pangaea '}"));
        GenerationConfig shared = GenerationConfig.VANILLA.with(WorldgenSetting.HUMIDITY, 1.25);
        assertEquals(shared, parse("{'preset': '" + ShareCode.encode(shared) + "'}"));
        assertEquals(GenerationConfig.VANILLA, parse("{}"));
    }

    @Test
    void settingsThenAlgorithmLayerOverThePreset() {
        // Algorithm 1 appears as ALGORITHM_LEGACY in the expected config.
        GenerationConfig config = parse("{'preset': 'alpine', 'algorithm': 1,"
                + " 'settings': {'mountain_height': 2.5, 'temperature': 'hot', 'humidity': -0.4}}");
        // Keys absent or not numeric keep the preset's value.
        assertEquals(BuiltInPreset.ALPINE.config()
                .with(WorldgenSetting.MOUNTAIN_HEIGHT, 2.5)
                .with(WorldgenSetting.HUMIDITY, -0.4)
                .withAlgorithm(GenerationConfig.ALGORITHM_LEGACY), config);
    }

    @Test
    void unknownPresetGivesVanillaUnderTheSettings() {
        assertEquals(GenerationConfig.VANILLA, parse("{'preset': 'no_such_preset'}"));
        // "BWG2.AAAA" has the share-code prefix but does not decode, so the ocean amount lands on
        // vanilla.
        assertEquals(GenerationConfig.VANILLA.with(WorldgenSetting.OCEAN_AMOUNT, 0.5),
                parse("{'preset': 'BWG2.AAAA', 'settings': {'ocean_amount': 0.5}}"));
    }

    @Test
    void nonNumericAlgorithmFails() {
        // A string algorithm is not ignored the way a non-numeric setting is; it throws.
        assertThrows(NumberFormatException.class, () -> parse("{'algorithm': 'new'}"));
    }
}
