/*
 * Drives the client as a player would: from the title screen through Singleplayer to Create World,
 * then into the settings screen opened by the button the Create World mixin adds. The tests cover
 * the category tabs, slider clicks and typed values that edit the draft ClientDraftConfigs holds
 * for that Create World screen, and the world shape choice. They also cover the built-in,
 * randomize and reset buttons, returning with Done, creating a world whose level.dat and server
 * log carry the settings, and the preview map with its zoom. Widgets are found by their translated
 * labels.
 */
package com.daldazo.betterworldgen.client;

import static com.daldazo.betterworldgen.client.ClientDriver.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldazo.betterworldgen.BetterWorldGeneration;
import com.daldazo.betterworldgen.BuiltInPreset;
import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenSetting;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Create World hook and the settings screen, driven through the client's input lines. */
class CreateWorldSettingsTest {
    @TempDir
    Path gameDir;

    /**
     * The translated setting name, which begins each slider label and is the message of the
     * matching edit box.
     */
    private static String name(WorldgenSetting setting) {
        return tr(setting.translationKey());
    }

    /**
     * Slider labels in screen order; their count shows which settings the open tab holds.
     */
    private static List<String> sliders(WorldGenerationSettingsScreen screen) {
        return screen.children().stream().filter(WorldgenSlider.class::isInstance)
                .map(slider -> slider.getMessage().getString()).toList();
    }

    /**
     * Designer categories are labelled by their name alone; the others get the translated
     * "advanced" text and ": " in front.
     */
    private static String tab(WorldgenSetting.Category category) {
        return (category.isDesigner() ? "" : tr("betterworldgen.advanced") + ": ") + tr(category.translationKey());
    }

    @Test
    void createWorldButtonOpensTheSettingsScreen() {
        ClientDriver client = new ClientDriver(gameDir).click("Singleplayer");
        CreateWorldScreen createWorld = assertInstanceOf(CreateWorldScreen.class, client.screen());
        client.click(tr("betterworldgen.open_settings"));
        // The settings screen keeps the exact Create World screen it was opened from as its
        // parent.
        assertSame(createWorld, assertInstanceOf(WorldGenerationSettingsScreen.class, client.screen()).parent());
    }

    @Test
    void categoryTabShowsItsSettings() {
        ClientDriver client = new ClientDriver(gameDir);
        WorldGenerationSettingsScreen screen = client.openSettings();
        client.click(tab(WorldgenSetting.Category.TERRAIN));
        List<WorldgenSetting> terrain = WorldgenSetting.Category.TERRAIN.settings();
        List<String> shown = sliders(screen);
        // The terrain tab must show exactly its category's settings, in order.
        assertEquals(terrain.size(), shown.size());
        for (int i = 0; i < terrain.size(); i++) {
            assertTrue(shown.get(i).startsWith(name(terrain.get(i))), shown.get(i));
        }
    }

    @Test
    void sliderAndTypedValueChangeTheDraftAndTextOutOfRangeTurnsTheBoxRed() {
        ClientDriver client = new ClientDriver(gameDir);
        WorldGenerationSettingsScreen screen = client.openSettings();
        client.click(tab(WorldgenSetting.Category.TERRAIN));
        WorldgenSetting height = WorldgenSetting.MOUNTAIN_HEIGHT;
        AbstractWidget slider = screen.children().stream()
                .filter(w -> w instanceof WorldgenSlider && w.getMessage().getString().startsWith(name(height)))
                .findFirst().orElseThrow();
        // The slider track runs from 4 pixels inside each edge, so this clicks three quarters
        // along it: for a 200-wide slider at x 0, 4 + 192 * 3 / 4 = 148.
        int x = slider.getX() + 4 + (slider.getWidth() - 8) * 3 / 4;
        client.input("click " + x + " " + (slider.getY() + 5));
        // The click position is turned back into a 0 to 1 fraction of the track and denormalized,
        // and the draft must hold that value.
        assertEquals(height.denormalize((x - slider.getX() - 4) / (double) (slider.getWidth() - 8)), screen.getConfig().get(height));
        // The screen's config is the same object the draft store holds for the parent, so Create
        // World sees each edit before Done is pressed.
        assertSame(screen.getConfig(), ClientDraftConfigs.get(screen.parent()));

        AbstractWidget box = screen.children().stream()
                .filter(w -> w instanceof EditBox && w.getMessage().getString().equals(name(height)))
                .findFirst().orElseThrow();
        // The box is clicked, and three backspaces remove its text before 150 is typed, which
        // reads as 1.5.
        client.input("click " + (box.getX() + 4) + " " + (box.getY() + 4),
                "key backspace", "key backspace", "key backspace", "type 150");
        assertEquals(1.5, screen.getConfig().get(height));
        // Typing 99 and then 9 gives 999, which is out of range: the config object stays the same,
        // and the box is drawn with 0xFF6060 pixels.
        client.input("key backspace", "key backspace", "key backspace", "type 99");
        GenerationConfig before = screen.getConfig();
        client.input("type 9");
        assertSame(before, screen.getConfig());
        assertTrue(client.pixels(0xFF6060, box.getX(), box.getY(), box.getX() + box.getWidth(), box.getY() + box.getHeight()) > 0);
    }

    @Test
    void worldShapeChoiceShowsTheDesignerSettingsAndTheRerollRow() {
        ClientDriver client = new ClientDriver(gameDir);
        WorldGenerationSettingsScreen screen = client.openSettings();
        assertEquals(0, sliders(screen).size(), "a classic world shows only the shape choice");
        // The button labelled with shape choice 2 sets world shape 2, after which designer
        // sliders, world size among them, are shown.
        client.click(name(WorldgenSetting.WORLD_SHAPE) + ": " + tr(WorldgenSetting.WORLD_SHAPE.choiceKey(2)));
        assertEquals(2, screen.getConfig().worldShape());
        assertTrue(sliders(screen).stream().anyMatch(s -> s.startsWith(name(WorldgenSetting.WORLD_SIZE))));
        double seed = screen.getConfig().get(WorldgenSetting.LAYOUT_SEED);
        AbstractWidget first = screen.children().stream().filter(WorldgenSlider.class::isInstance).findFirst().orElseThrow();
        // The list is scrolled at the first slider before the reroll button, found by its tooltip,
        // is clicked; the layout seed must then change.
        client.input("scroll " + first.getX() + " " + first.getY() + " -20");
        client.click(tr("betterworldgen.reroll.tooltip"));
        assertNotEquals(seed, screen.getConfig().get(WorldgenSetting.LAYOUT_SEED));
    }

    @Test
    void resetRandomizeAndBuiltInPresetChangeTheConfig() {
        ClientDriver client = new ClientDriver(gameDir);
        WorldGenerationSettingsScreen screen = client.openSettings();
        client.click(tr("betterworldgen.built_in"));
        // The built-in button moves to the preset at index 1 of BuiltInPreset.
        assertEquals(BuiltInPreset.values()[1].config(), screen.getConfig());
        client.click(tr("betterworldgen.randomize"));
        GenerationConfig random = screen.getConfig();
        // Randomize keeps the preset's world shape and every non-designer setting at vanilla, yet
        // the result differs from the preset.
        assertEquals(BuiltInPreset.values()[1].config().worldShape(), random.worldShape());
        assertTrue(WorldgenSetting.all().stream().allMatch(s -> s.isDesigner() || random.isVanilla(s)));
        assertFalse(random.sameValues(BuiltInPreset.values()[1].config()));
        client.click(tr("betterworldgen.reset"));
        assertTrue(screen.getConfig().isVanilla());
    }

    @Test
    void doneReturnsToCreateWorldAndKeepsTheDraft() {
        ClientDriver client = new ClientDriver(gameDir);
        WorldGenerationSettingsScreen screen = client.openSettings();
        client.click(tr("betterworldgen.built_in"));
        GenerationConfig chosen = screen.getConfig();
        client.click(tr("gui.done"));
        // Done returns to the very Create World screen, and reopening the settings shows the same
        // config object.
        assertSame(screen.parent(), client.screen());
        client.click(tr("betterworldgen.open_settings"));
        assertSame(chosen, ((WorldGenerationSettingsScreen) client.screen()).getConfig());
    }

    @Test
    void creatingTheWorldSavesTheSettingsInLevelDatAndTheServerLogsThem() throws Exception {
        ClientDriver client = new ClientDriver(gameDir);
        WorldGenerationSettingsScreen screen = client.openSettings();
        client.click(tr("betterworldgen.built_in"));
        GenerationConfig chosen = screen.getConfig();
        client.click(tr("gui.done"));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured while the world is created, because the integrated server
        // logs the chosen settings there; the server is stopped in finally, before the save is
        // reopened.
        System.setErr(new PrintStream(log, true));
        try {
            client.click("Create New World");
        } finally {
            System.setErr(err);
            client.minecraft.getSingleplayerServer().stop();
        }
        assertNull(client.screen());
        assertTrue(log.toString().contains("Better World Generation settings for this world: " + chosen.summary()), log.toString());
        // The save is reopened from disk, so sameValues compares the values rather than the
        // object.
        MinecraftServer reopened = MinecraftServer.openWorld(gameDir.resolve("saves/New World"), 0L);
        assertTrue(BetterWorldGeneration.configOf(reopened).sameValues(chosen));
    }

    @Test
    void previewFillsItsMapAndZoomButtonsAndWheelChangeItsScale() throws Exception {
        ClientDriver client = new ClientDriver(gameDir);
        WorldGenerationSettingsScreen screen = client.openSettings();
        client.awaitPreview(screen);
        assertEquals(1.0F, screen.previewProgress());
        AbstractWidget zoomOut = client.widget("-");
        AbstractWidget zoomIn = client.widget("+");
        int mapX = zoomOut.getX() + 2;
        int mapSize = zoomIn.getX() + 18 - mapX;
        // The map square is found from the zoom buttons under it: it starts 2 pixels right of the
        // "-" button's x, ends 18 past the "+" button's x, and sits 4 pixels above the buttons.
        // Any 0x202020 pixel inside it counts as unfilled.
        int mapY = zoomOut.getY() - 4 - mapSize;
        assertEquals(0, client.pixels(0x202020, mapX, mapY, mapX + mapSize, mapY + mapSize), "unfilled map pixels");

        // The scale label starts at 4608; a "+" click halves it to 2304, a wheel step up halves it
        // to 1152, where "+" is disabled, and a wheel step down doubles it back to 2304.
        assertTrue(client.minecraft.lastFrameText().stream().anyMatch(t -> t.contains("4608")));
        client.click("+");
        assertTrue(client.minecraft.lastFrameText().stream().anyMatch(t -> t.contains("2304")));
        client.input("scroll " + (mapX + mapSize / 2) + " " + (mapY + mapSize / 2) + " 1");
        assertTrue(client.minecraft.lastFrameText().stream().anyMatch(t -> t.contains("1152")));
        assertFalse(client.widget("+").active, "zoomed in fully");
        client.input("scroll " + (mapX + mapSize / 2) + " " + (mapY + mapSize / 2) + " -1");
        assertTrue(client.minecraft.lastFrameText().stream().anyMatch(t -> t.contains("2304")));
    }
}
