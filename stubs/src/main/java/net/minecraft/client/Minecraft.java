/* Stand-in for the host: the game client, headless: a 20 tick/s loop, frames drawn into an image, input from text lines. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final long TICK_NANOS = 50_000_000L;
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window(854, 480);
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private BufferedImage frame;
    private List<String> frameText = List.of();
    private double mouseX = -1;
    private double mouseY = -1;
    private int fps;
    private int frames;
    private long fpsSecondStart = System.nanoTime();
    private MinecraftServer singleplayerServer;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        frame = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Frames drawn during the last whole second. */
    public int getFps() {
        // Only one frame is drawn per tick, so this reads at most about 20. The game draws frames
        // between ticks, up to its frame limit.
        return fps;
    }

    /** Ends the tick loop; the client then shuts down. */
    public void stop() {
        running = false;
    }

    /** Applies the GUI scale option and lays the current screen out at the new scaled size. */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        Screen screen = gui.screen();
        if (screen != null) {
            screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public BufferedImage lastFrame() {
        return frame;
    }

    /** The texts drawn in the last frame, in drawing order. */
    public List<String> lastFrameText() {
        return frameText;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Runs {@code server} in-process (stopping any earlier one) and leaves the menus for its world. */
    public void startIntegratedServer(MinecraftServer server) {
        if (singleplayerServer != null) {
            singleplayerServer.stop();
        }
        singleplayerServer = server;
        server.start();
        gui.setScreen(null);
    }

    /** Opens the title screen and runs ticks at 20 a second, with standard input as mouse and keyboard, until stopped. */
    public void run() {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (IOException e) {
                LOGGER.warn("Standard input closed", e);
            }
        }, "Input reader");
        reader.setDaemon(true);
        reader.start();
        gui.setScreen(new TitleScreen());
        long next = System.nanoTime();
        while (running) {
            for (String line; (line = input.poll()) != null; ) {
                handleInput(line);
            }
            runTick();
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    running = false;
                }
            } else {
                next = System.nanoTime();
            }
        }
        if (singleplayerServer != null) {
            singleplayerServer.stop();
        }
    }

    /** One tick: posts the client tick event, then draws the current screen. */
    public void runTick() {
        // Only the Post event is posted. NeoForge also posts ClientTickEvent.Pre before the
        // client's tick work.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        render();
    }

    private void render() {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, window.getGuiScale());
        Screen screen = gui.screen();
        if (screen != null) {
            // The partial tick is always 0 because each frame is drawn right after a tick. The
            // game passes the fraction of a tick that has elapsed.
            screen.extractFrame(graphics, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0.0F);
        } else {
            // In a world: the stand-in draws no terrain, only sky over ground.
            graphics.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight() / 2, 0xFF78A7FF);
            graphics.fill(0, window.getGuiScaledHeight() / 2, window.getGuiScaledWidth(), window.getGuiScaledHeight(), 0xFF5D8C3E);
        }
        frame = image;
        frameText = graphics.texts();
        frames++;
        long now = System.nanoTime();
        if (now - fpsSecondStart >= 1_000_000_000L) {
            fps = frames;
            frames = 0;
            fpsSecondStart = now;
        }
    }

    /**
     * One stand-in input line, in GUI coordinates: {@code click X Y}, {@code scroll X Y AMOUNT},
     * {@code type TEXT}, {@code key backspace|enter|escape}, {@code clipboard [TEXT]},
     * {@code screenshot}, {@code quit}.
     */
    public void handleInput(String line) {
        String[] words = line.strip().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.isBlank() ? new String[0] : rest.strip().split("\\s+");
        Screen screen = gui.screen();
        try {
            switch (words[0]) {
                case "click" -> {
                    moveMouse(args);
                    if (screen != null) {
                        // A click sends only mouseClicked. The game's mouse handler also sends
                        // mouseReleased when the button comes up, which never happens here.
                        screen.mouseClicked(mouseX, mouseY, 0);
                    }
                }
                case "scroll" -> {
                    moveMouse(args);
                    if (screen != null) {
                        screen.mouseScrolled(mouseX, mouseY, 0.0, Double.parseDouble(args[2]));
                    }
                }
                case "type" -> {
                    if (screen != null) {
                        rest.chars().forEach(c -> screen.charTyped((char) c));
                    }
                }
                case "key" -> {
                    int key = switch (rest.strip()) {
                        case "backspace" -> InputConstants.KEY_BACKSPACE;
                        case "enter" -> InputConstants.KEY_RETURN;
                        case "escape" -> InputConstants.KEY_ESCAPE;
                        default -> throw new IllegalArgumentException("unknown key " + rest.strip());
                    };
                    if (screen != null) {
                        screen.keyPressed(key);
                    }
                }
                case "clipboard" -> {
                    if (rest.isEmpty()) {
                        System.out.println(keyboardHandler.getClipboard());
                    } else {
                        keyboardHandler.setClipboard(rest);
                    }
                }
                case "screenshot" -> Screenshot.grab(this, true);
                case "quit" -> stop();
                case "" -> {
                }
                default -> LOGGER.warn("Unknown input line: {}", line);
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Bad input line '{}': {}", line, e.toString());
        }
    }

    private void moveMouse(String[] args) {
        mouseX = Double.parseDouble(args[0]);
        mouseY = Double.parseDouble(args[1]);
    }
}
