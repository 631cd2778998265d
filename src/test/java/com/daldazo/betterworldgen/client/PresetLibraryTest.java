/*
 * Drives the mod's client screens through ClientDriver to test the saved-preset library: saving
 * with a name check and paging, loading a preset, setting and clearing the default preset,
 * deleting, and copying or pasting share codes. Each test starts in its own temporary game
 * directory. The helpers return the driver, so a test reads as a chain of clicks and typed input.
 * PresetRepository is then read directly to confirm what the screens wrote. The last test instead
 * starts the whole client in a separate JVM with the self-test property, then checks its log and
 * its screenshot files.
 */
package com.daldazo.betterworldgen.client;

import static com.daldazo.betterworldgen.client.ClientDriver.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldazo.betterworldgen.BuiltInPreset;
import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.ShareCode;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saved presets, the default preset, share codes, and the client self-test. */
class PresetLibraryTest {
    /**
     * library() clicks the built-in preset button before opening the library, so every preset the
     * tests save without other changes holds this config.
     */
    private static final GenerationConfig PANGAEA = BuiltInPreset.PANGAEA.config();

    /**
     * JUnit gives each test a fresh directory, so saved presets and the default preset cannot
     * carry over from one test to the next.
     */
    @TempDir
    Path gameDir;

    /** The settings screen with the first built-in preset after Vanilla, and the library opened from it. */
    private ClientDriver library() {
        // The settings screen must be open before the clicks. The built-in click sets the config
        // to PANGAEA before the library opens.
        ClientDriver client = new ClientDriver(gameDir);
        client.openSettings();
        return client.click(tr("betterworldgen.built_in")).click(tr("betterworldgen.saved_presets"));
    }

    private static ClientDriver save(ClientDriver client, String name) {
        // Focuses the name field, sends the driver's "type" command with the name, then presses
        // save. It returns the same driver so calls can chain.
        return client.click(tr("betterworldgen.preset_name")).input("type " + name).click(tr("betterworldgen.save"));
    }

    private static List<String> rows(ClientDriver client) {
        // Keeps only widget labels of "P" plus a single digit, so the paging buttons and other
        // controls never count as rows. A name such as "Mine" would not be listed either.
        return client.screen().children().stream().map(w -> w.getMessage().getString()).filter(s -> s.matches("P\\d")).toList();
    }

    private static boolean redStatus(ClientDriver client) {
        // Counts pixels of colour 0xFF7070 in a full-width strip nine rows tall near the bottom of
        // the screen. Any hit counts as red status text.
        int height = client.screen().height;
        return client.pixels(0xFF7070, 0, height - 62, client.screen().width, height - 53) > 0;
    }

    @Test
    void savingNeedsANameAndASixthPresetGoesToPageTwo() throws IOException {
        // Saving with the empty name field must show the error and write nothing.
        ClientDriver client = library().click(tr("betterworldgen.save"));
        assertTrue(redStatus(client), "a blank name shows the red error");
        assertTrue(PresetRepository.load().isEmpty());
        // There are five rows per page, in save order. On page one the "<" button is disabled. ">"
        // shows P6 alone and then disables itself. Going back restores five rows.
        for (int i = 1; i <= 6; i++) {
            save(client, "P" + i);
        }
        assertEquals(6, PresetRepository.load().size());
        assertEquals(List.of("P1", "P2", "P3", "P4", "P5"), rows(client));
        assertFalse(client.widget("<").active);
        client.click(">");
        assertEquals(List.of("P6"), rows(client));
        assertFalse(client.widget(">").active);
        client.click("<");
        assertEquals(5, rows(client).size());
    }

    @Test
    void pressingASavedPresetLoadsIt() {
        // "Mine" holds PANGAEA. Reset makes the config vanilla, so loading "Mine" has to visibly
        // change it back, and it must do so on the same settings screen instance.
        ClientDriver client = save(library(), "Mine").click(tr("gui.back")).click(tr("betterworldgen.reset"));
        WorldGenerationSettingsScreen settings = (WorldGenerationSettingsScreen) client.screen();
        assertTrue(settings.getConfig().isVanilla());
        client.click(tr("betterworldgen.saved_presets")).click("Mine");
        assertSame(settings, client.screen());
        assertTrue(settings.getConfig().sameValues(PANGAEA));
    }

    @Test
    void aDefaultPresetStartsNewWorldsAndShowsItsNoticeUntilCleared() {
        ClientDriver client = save(library(), "Mine").click(tr("betterworldgen.set_default"));
        assertEquals(Optional.of("Mine"), PresetRepository.loadDefaultName());
        client.minecraft.gui.setScreen(new TitleScreen());
        // Once a default is set, a fresh world started from the title screen must begin with the
        // default preset's values in its draft config.
        WorldGenerationSettingsScreen settings = client.openSettings();
        assertTrue(ClientDraftConfigs.get(settings.parent()).sameValues(PANGAEA));
        client.input("");
        assertTrue(String.join(" ", client.minecraft.lastFrameText()).contains(tr("betterworldgen.default_preset_notice", "Mine")));

        // Clearing the default must remove the stored name, and a new world from Singleplayer must
        // then start from vanilla.
        client.click(tr("betterworldgen.saved_presets")).click(tr("betterworldgen.clear_default"));
        assertEquals(Optional.empty(), PresetRepository.loadDefaultName());
        client.minecraft.gui.setScreen(new TitleScreen());
        client.click("Singleplayer");
        assertTrue(ClientDraftConfigs.get((CreateWorldScreen) client.screen()).isVanilla());
    }

    @Test
    void deleteRemovesAPreset() {
        // With P1 and P2 saved, the test expects the delete click to remove P1 both from the rows
        // and from the file.
        ClientDriver client = save(save(library(), "P1"), "P2").click(tr("betterworldgen.delete"));
        assertEquals(List.of("P2"), rows(client));
        assertEquals(List.of("P2"), List.copyOf(PresetRepository.load().keySet()));
    }

    @Test
    void copyCodeFillsTheClipboardAndPasteCodeLoadsAValidCode() {
        // The clipboard must hold exactly the share code of the current config, which is PANGAEA.
        ClientDriver client = library().click(tr("betterworldgen.copy_code"));
        assertEquals(ShareCode.encode(PANGAEA), client.minecraft.keyboardHandler.getClipboard());
        PresetLibraryScreen library = (PresetLibraryScreen) client.screen();
        // Text that is not a code keeps the library open with red status. A valid ISLAND_MAP code
        // returns to the settings screen with that config.
        client.input("clipboard not a code").click(tr("betterworldgen.paste_code"));
        assertSame(library, client.screen());
        assertTrue(redStatus(client), "an invalid code shows the red status");
        GenerationConfig island = BuiltInPreset.ISLAND_MAP.config();
        client.input("clipboard " + ShareCode.encode(island)).click(tr("betterworldgen.paste_code"));
        assertTrue(assertInstanceOf(WorldGenerationSettingsScreen.class, client.screen()).getConfig().sameValues(island));
    }

    /** The README's client command with the self-test property: it runs every stage, saves its screenshots and stops. */
    @Test
    void clientSelfTestRunsToResultOk() throws Exception {
        // The command reuses the test JVM's java executable, any -javaagent options and its
        // classpath, and starts the game's main class on the temporary game directory.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(command::add);
        command.addAll(List.of("-Djava.awt.headless=true", "-Dbetterworldgen.selftest=true", "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main", "--gameDir", gameDir.toString()));
        Path log = gameDir.resolve("client.log");
        // stderr is merged into stdout and both go to client.log, so every assertion can show the
        // full output when it fails.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean stopped = process.waitFor(5, TimeUnit.MINUTES);
        // The process is destroyed in every case, so a client still running after five minutes is
        // killed before the assertions.
        process.destroyForcibly();
        String output = Files.readString(log);
        assertTrue(stopped, output);
        assertEquals(0, process.exitValue(), output);
        assertTrue(output.contains("BWG-SELFTEST mixins=applied") && output.contains("BWG-SELFTEST result=ok"), output);
        // Counts log lines that report a saved screenshot. The number of png files must match that
        // count, and it must be at least nine.
        long shots = output.lines().filter(l -> l.matches(".*BWG-SELFTEST screenshot_\\S+=saved")).count();
        try (Stream<Path> files = Files.list(gameDir.resolve("screenshots"))) {
            assertEquals(shots, files.filter(f -> f.toString().endsWith(".png")).count());
        }
        assertTrue(shots >= 9, output);
    }
}
