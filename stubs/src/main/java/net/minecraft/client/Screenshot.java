/* Stand-in for the host: screenshots, the last frame saved as a PNG under <gameDir>/screenshots/. */
package net.minecraft.client;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.slf4j.Logger;

public final class Screenshot {
    private static final Logger LOGGER = LogUtils.getLogger();

    private Screenshot() {
    }

    /**
     * Saves the last frame as {@code screenshots/<date>_<time>.png} ({@code _2}, {@code _3}... when
     * taken in the same second); {@code announce} logs where it went, as the game tells it in chat.
     */
    public static Path grab(Minecraft minecraft, boolean announce) {
        try {
            Path dir = minecraft.gameDirectory.resolve("screenshots");
            Files.createDirectories(dir);
            String name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
            Path file = dir.resolve(name + ".png");
            for (int i = 2; Files.exists(file); i++) {
                file = dir.resolve(name + "_" + i + ".png");
            }
            ImageIO.write(minecraft.lastFrame(), "png", file.toFile());
            if (announce) {
                LOGGER.info("Saved screenshot as {}", file.getFileName());
            }
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save a screenshot", e);
        }
    }
}
