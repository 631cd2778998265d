package com.daldazo.betterworldgen.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

/** Drives the headless client in-process, as a player would through its input lines, on a fresh game directory. */
final class ClientDriver {
    final Minecraft minecraft;

    ClientDriver(Path gameDir) {
        FMLEnvironment.setDist(Dist.CLIENT);
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader.loadMods();
        minecraft = new Minecraft(gameDir);
        minecraft.gui.setScreen(new TitleScreen());
    }

    static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    Screen screen() {
        return minecraft.gui.screen();
    }

    /** Each line goes through the client's input handling, followed by one tick. */
    ClientDriver input(String... lines) {
        for (String line : lines) {
            minecraft.handleInput(line);
            minecraft.runTick();
        }
        return this;
    }

    /** The first visible widget whose label (or, for icon buttons, tooltip) reads {@code text}. */
    AbstractWidget widget(String text) {
        for (AbstractWidget widget : screen().children()) {
            String tooltip = widget.getTooltip() == null ? "" : widget.getTooltip().message().getString();
            if (widget.visible && (widget.getMessage().getString().strip().equals(text) || tooltip.startsWith(text))) {
                return widget;
            }
        }
        return fail("No widget '" + text + "' on " + screen().getClass().getSimpleName());
    }

    ClientDriver click(String text) {
        AbstractWidget widget = widget(text);
        return input("click " + (widget.getX() + widget.getWidth() / 2) + " " + (widget.getY() + widget.getHeight() / 2));
    }

    WorldGenerationSettingsScreen openSettings() {
        click("Singleplayer").click(tr("betterworldgen.open_settings"));
        return (WorldGenerationSettingsScreen) screen();
    }

    /** Ticks until the settings screen's preview is complete (at most 60 s). */
    void awaitPreview(WorldGenerationSettingsScreen screen) throws InterruptedException {
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (screen.previewProgress() < 1.0F && System.nanoTime() < deadline) {
            minecraft.runTick();
            Thread.sleep(20);
        }
        minecraft.runTick();
    }

    /** How many pixels of the last frame within the GUI rectangle have the colour {@code rgb}. */
    int pixels(int rgb, int x0, int y0, int x1, int y1) {
        BufferedImage frame = minecraft.lastFrame();
        int scale = minecraft.getWindow().getGuiScale();
        int count = 0;
        for (int y = y0 * scale; y < y1 * scale; y++) {
            for (int x = x0 * scale; x < x1 * scale; x++) {
                count += (frame.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
            }
        }
        return count;
    }
}
