/*
 * Runs the dedicated server in-process once per call to run(), feeding console lines through a
 * replaced standard input and capturing standard error as the log the assertions read. Each test
 * starts from an empty temporary game directory, may write files under config/betterworldgen
 * first, and then checks the log and the files the server left behind. The cases cover the
 * server.json written when none exists, a preset and settings layered over it, settings kept in
 * level.dat across a restart, malformed JSON, a save without a version entry, self-test mode and
 * the language keys.
 */
package com.daldazo.betterworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dedicated server run in-process through its launcher, console commands on standard input. */
class DedicatedServerTest {
    /**
     * Passed as --seed on every run, so a restart reuses the same world and the logged "(seed
     * ...)" text can be matched.
     */
    private static final String SEED = "8556365539512466661";
    /**
     * Counted to tell whether a world has no settings from this mod; each console command that
     * reports on such a world logs it once.
     */
    private static final String VANILLA_LINE = "This world uses Vanilla world generation.";

    @TempDir
    Path gameDir;

    /** Runs the dedicated server with {@code console} as its standard input; returns what it logged. */
    private String run(String... console) throws Exception {
        // The real streams are kept so that the finally block restores them even when the server
        // throws; later tests would otherwise read from and write to the replaced ones.
        InputStream in = System.in;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // A trailing newline ends the last command too, so run() with no arguments gives one empty
        // line.
        System.setIn(new ByteArrayInputStream((String.join("\n", console) + "\n").getBytes(StandardCharsets.UTF_8)));
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // Returns once the server has stopped; each console here ends with "stop", except the
            // self-test, which halts the server itself.
            Main.main(new String[] {"--gameDir", gameDir.toString(), "--seed", SEED});
        } finally {
            System.setIn(in);
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    private void writeConfig(String name, String json) throws Exception {
        // The temporary directory starts empty, so the folders are created before writing.
        Path file = gameDir.resolve("config/betterworldgen").resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    private static int count(String log, String text) {
        // Splitting on the quoted literal with limit -1 keeps trailing empty pieces, so the piece
        // count minus one is the number of matches: "aXbX" split on "X" gives three pieces, so two
        // matches.
        return log.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void missingServerJsonIsWrittenWithItsHelpAndTheWorldIsVanilla() throws Exception {
        // The bare command and its info subcommand both report on the world, so the vanilla line
        // is expected twice.
        String log = run("betterworldgen", "betterworldgen info", "stop");
        assertEquals(2, count(log, VANILLA_LINE), log);
        // No server.json existed before this run, so the file read here is the one the server
        // wrote.
        String written = Files.readString(gameDir.resolve("config/betterworldgen/server.json"));
        assertTrue(written.contains("\"help\"") && written.contains("world_shape: 0 = Classic"), written);
        assertTrue(written.contains("\"preset\": \"vanilla\""), written);
    }

    @Test
    void presetAndSettingsOfServerJsonGiveTheNewWorldItsSettings() throws Exception {
        // The mountain and roughness percentages expected below come from the alpine preset, and
        // the +0.50 comes from the settings block.
        writeConfig("server.json", "{\"preset\": \"alpine\", \"settings\": {\"temperature\": 0.5}}");
        String log = run("betterworldgen info", "stop");
        assertTrue(log.contains("New world uses settings from"), log);
        assertTrue(log.contains("settings for this world: mountain_amount=165%"), log);
        assertTrue(log.contains("Better World Generation settings of this world:"), log);
        for (String line : List.of("  Mountain amount: 165%", "  Mountain height: 170%", "  Mountain size: 150%",
                "  Terrain roughness: 135%", "  Temperature: +0.50", "Share code: BWG")) {
            assertTrue(log.contains(line), line + " in\n" + log);
        }
        assertEquals(0, count(log, VANILLA_LINE), log);
    }

    @Test
    void shareCodeSettingsSurviveStopAndRestart() throws Exception {
        GenerationConfig shared = BuiltInPreset.ISLAND_MAP.config();
        // The preset is a share code, and lakes is layered over it; the expected code is computed
        // from the same config with lakes at 1.5.
        writeConfig("server.json", "{\"preset\": \"" + ShareCode.encode(shared) + "\", \"settings\": {\"lakes\": 1.5}}");
        String first = run("betterworldgen", "stop");
        // level.dat, not server.json, holds an existing world's settings.
        writeConfig("server.json", "{\"preset\": \"vanilla\"}");
        // Same game directory, so the saved world is loaded; it still reports the shared settings,
        // and no new-world line appears.
        String second = run("betterworldgen", "stop");
        String code = ShareCode.encode(shared.with(WorldgenSetting.LAKES, 1.5));
        assertTrue(first.contains("Share code: " + code), first);
        assertTrue(second.contains("Share code: " + code), second);
        assertTrue(second.contains("  Lakes: 150%") && second.contains("(seed " + SEED + ")"), second);
        assertFalse(second.contains("New world uses settings from"), second);
    }

    @Test
    void malformedServerJsonLogsTheErrorAndGivesVanilla() throws Exception {
        writeConfig("server.json", "{\"preset\": ");
        String log = run("betterworldgen", "stop");
        assertTrue(log.contains("Could not read") && log.contains("the new world uses Vanilla generation"), log);
        assertTrue(log.contains(VANILLA_LINE), log);
    }

    @Test
    void worldSavedWithoutVersionLogsTheOlderVersionWarning() throws Exception {
        writeConfig("server.json", "{\"preset\": \"flatlands\"}");
        run("stop");
        Path levelDat = gameDir.resolve("world/level.dat");
        String saved = Files.readString(levelDat);
        // level.dat is handled as text here; dropping the Version entry makes the next load report
        // the world as made by an older version.
        Files.writeString(levelDat, saved.replaceFirst("\"Version\": 2,", ""));
        String log = run("stop");
        assertTrue(log.contains("created with Better World Generation 1.0.x"), log);
    }

    @Test
    void selfTestLogsItsMeasurementsAndHaltsTheServer() throws Exception {
        writeConfig("selftest.json", "[{\"name\": \"islands\", \"preset\": \"island_map\"}]");
        // The property switches the server into self-test mode; clearing it in finally keeps it
        // from reaching later tests.
        System.setProperty("betterworldgen.selftest", "true");
        String log;
        try {
            log = run();
        } finally {
            System.clearProperty("betterworldgen.selftest");
        }
        // Captures the key before "=" on each BWG-SELFTEST line; a key may be two words separated
        // by a space, as "scenario islands".
        Matcher lines = Pattern.compile("BWG-SELFTEST ([^=\\s]+(?: [^=\\s]+)?)=").matcher(log);
        StringBuilder keys = new StringBuilder();
        while (lines.find()) {
            keys.append(lines.group(1)).append(';');
        }
        assertEquals("mixins;config;hooks;world;preview_match;spawn;chunk_ms;scenario islands;result;", keys.toString(), log);
        assertTrue(log.contains("BWG-SELFTEST result=ok") && log.contains("preview_match=ok"), log);
        assertTrue(log.contains("Stopping server"), log);
    }

    @Test
    void langFileNamesEverySettingCategoryAndPreset() {
        // The language file needs a name and a tooltip for each setting, an entry for each world
        // shape choice 0 to 3, and an entry for each category and each built-in preset; each
        // failure message names the missing item.
        Language language = Language.getInstance();
        for (WorldgenSetting setting : WorldgenSetting.all()) {
            assertTrue(language.has(setting.translationKey()), setting.id());
            assertTrue(language.has(setting.translationKey() + ".tooltip"), setting.id());
        }
        for (int shape = 0; shape <= 3; shape++) {
            assertTrue(language.has(WorldgenSetting.WORLD_SHAPE.choiceKey(shape)));
        }
        for (WorldgenSetting.Category category : WorldgenSetting.Category.values()) {
            assertTrue(language.has(category.translationKey()), category.name());
        }
        for (BuiltInPreset preset : BuiltInPreset.values()) {
            assertTrue(language.has(preset.translationKey()), preset.id());
        }
    }
}
