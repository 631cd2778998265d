/*
 * Tests PresetRepository's static calls against a presets.json under a temporary game directory.
 * It covers saving with trimmed, length-checked names, the default preset's life cycle, reading an
 * unversioned older layout and rewriting it with a version, and leaving an unreadable file
 * untouched. FMLPaths is pointed at the temporary directory before each test, so every repository
 * call reads and writes there.
 */
package com.daldazo.betterworldgen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldazo.betterworldgen.BuiltInPreset;
import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenSetting;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PresetRepositoryTest {
    private static final GenerationConfig ALPINE = BuiltInPreset.ALPINE.config();
    private static final GenerationConfig PANGAEA = BuiltInPreset.PANGAEA.config();

    /**
     * Where the tests expect the repository to keep presets; tests write to it or read it
     * directly.
     */
    private Path file;

    @BeforeEach
    void gameDir(@TempDir Path gameDir) {
        // This must run before any repository call, or the repository would resolve its paths
        // elsewhere.
        FMLPaths.loadAbsolutePaths(gameDir);
        file = gameDir.resolve("config/betterworldgen/presets.json");
    }

    @Test
    void saveTrimsAndChecksNamesAndOverwritesInPlace() throws IOException {
        // Names are trimmed, so the first and third saves use the same key: the third overwrites
        // "Mountains" and keeps its first place in order. A 32-character name is accepted, while a
        // blank name or a 33-character name throws IOException.
        PresetRepository.save("  Mountains  ", ALPINE);
        PresetRepository.save("x".repeat(32), PANGAEA);
        PresetRepository.save("Mountains", PANGAEA);
        assertThrows(IOException.class, () -> PresetRepository.save("   ", ALPINE));
        assertThrows(IOException.class, () -> PresetRepository.save("x".repeat(33), ALPINE));
        Map<String, GenerationConfig> presets = PresetRepository.load();
        assertEquals(List.of("Mountains", "x".repeat(32)), List.copyOf(presets.keySet()));
        assertEquals(PANGAEA, presets.get("Mountains"));
    }

    @Test
    void defaultIsSetClearedAndDroppedWithItsPreset() throws IOException {
        PresetRepository.save("a", ALPINE);
        PresetRepository.save("b", PANGAEA);
        // setDefault refuses a name that was never saved.
        assertThrows(IOException.class, () -> PresetRepository.setDefault("missing"));
        PresetRepository.setDefault("b");
        assertEquals(Optional.of(new PresetRepository.NamedPreset("b", PANGAEA)), PresetRepository.loadDefault());
        PresetRepository.clearDefault();
        assertEquals(Optional.empty(), PresetRepository.loadDefaultName());

        PresetRepository.setDefault("b");
        // Deleting a different preset keeps the default. Deleting the default's own preset clears
        // it.
        PresetRepository.delete("a");
        assertEquals(Optional.of("b"), PresetRepository.loadDefaultName());
        PresetRepository.delete("b");
        assertEquals(Optional.empty(), PresetRepository.loadDefaultName());
        assertEquals(Map.of(), PresetRepository.load());
    }

    @Test
    void readsTheOldLayoutAndRewritesItVersioned() throws IOException {
        Files.createDirectories(file.getParent());
        // The old layout keeps presets as top-level objects. The test expects "note" and
        // "defaultPreset" to be left out of the presets, the non-numeric temperature to leave that
        // setting at vanilla, and no default to be read.
        Files.writeString(file, """
                {"dry": {"ocean_amount": 0.5, "temperature": "warm"}, "note": "kept out", "defaultPreset": "dry"}""");
        GenerationConfig dry = GenerationConfig.VANILLA.with(WorldgenSetting.OCEAN_AMOUNT, 0.5);
        assertEquals(Map.of("dry", dry), PresetRepository.load());
        assertEquals(Optional.empty(), PresetRepository.loadDefaultName());

        // Even a delete of an absent name rewrites the file. Afterwards it carries formatVersion 1
        // and still loads the same presets.
        PresetRepository.delete("absent");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(1, root.get("formatVersion").getAsInt());
        assertEquals(Map.of("dry", dry), PresetRepository.load());
    }

    @Test
    void brokenFileReadsAsEmptyAndIsNotRewritten() throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{not json");
        // Invalid JSON reads as no presets and no default. Saving then throws rather than replace
        // the file, and the file's text stays exactly as written.
        assertEquals(Map.of(), PresetRepository.load());
        assertTrue(PresetRepository.loadDefault().isEmpty());
        assertThrows(IOException.class, () -> PresetRepository.save("new", ALPINE));
        assertEquals("{not json", Files.readString(file));
    }
}
