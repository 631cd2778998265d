/* Stand-in for the host: the Create World screen (world name, seed, create and cancel). */
package net.minecraft.client.gui.screens.worldselection;

import com.mojang.serialization.Lifecycle;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.PrimaryLevelData;

/**
 * Only the world name can be edited and the seed is just shown; Minecraft's Create World screen
 * also has tabs for game mode, difficulty, seed entry, world type and more, which this stub lacks.
 */
public class CreateWorldScreen extends Screen {
    private final Screen lastScreen;
    private final WorldCreationUiState uiState;

    private CreateWorldScreen(Screen lastScreen, WorldCreationContext settings) {
        super(Component.literal("Create New World"));
        this.lastScreen = lastScreen;
        this.uiState = new WorldCreationUiState(settings);
    }

    /** Shows a Create World screen for a new world with a fresh random seed; cancel returns to {@code lastScreen}. */
    public static void openFresh(Minecraft minecraft, Screen lastScreen) {
        RegistryAccess registries = RegistryAccess.builtin();
        WorldCreationContext settings = new WorldCreationContext(new WorldOptions(WorldOptions.randomSeed()),
                WorldDimensions.createDefault(registries), registries);
        minecraft.gui.setScreen(new CreateWorldScreen(lastScreen, settings));
    }

    public WorldCreationUiState getUiState() {
        return uiState;
    }

    @Override
    protected void init() {
        EditBox name = new EditBox(font, width / 2 - 100, 50, 200, 20, Component.literal("World Name"));
        name.setValue(uiState.getName());
        name.setResponder(uiState::setName);
        addRenderableWidget(name);
        addRenderableWidget(Button.builder(Component.literal("Create New World"), ignored -> onCreate())
                .bounds(width / 2 - 155, height - 28, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, ignored -> onClose())
                .bounds(width / 2 + 5, height - 28, 150, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }

    /**
     * Creates the world: its level data is built here, on this thread, saved under
     * {@code saves/<name>/level.dat} (a name already taken gets " (2)", " (3)"...), and the
     * integrated server runs it.
     */
    private void onCreate() {
        String name = uiState.getName().isBlank() ? "New World" : uiState.getName().strip();
        Path saves = minecraft.gameDirectory.resolve("saves");
        // The name becomes the folder name unchanged; Minecraft also replaces characters that are
        // not allowed in file names when it picks the folder.
        String folder = name;
        for (int i = 2; Files.exists(saves.resolve(folder)); i++) {
            folder = name + " (" + i + ")";
        }
        PrimaryLevelData data = new PrimaryLevelData(new LevelSettings(name),
                PrimaryLevelData.SpecialWorldProperty.NONE, Lifecycle.stable());
        long seed = uiState.getSettings().options().seed();
        try {
            MinecraftServer.saveLevelData(saves.resolve(folder), data, seed);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the new world " + folder, e);
        }
        minecraft.startIntegratedServer(new MinecraftServer(saves.resolve(folder), data, seed));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 20, 0xFFFFFFFF);
        graphics.text(font, Component.literal("World Name"), width / 2 - 100, 38, 0xFFA0A0A0);
        graphics.text(font, Component.literal("Seed: " + uiState.getSettings().options().seed()),
                width / 2 - 100, 80, 0xFFA0A0A0);
    }
}
