/*
 * Runs a scripted check of the editor inside a live client. A listener on the post-client-tick
 * event advances a stage counter, and each stage waits for a minimum number of ticks plus a screen
 * or preview condition before it acts and calls next, which also resets the tick count. The stages
 * open world creation, open the settings screen on top of it, time full and zoomed preview passes
 * and screen rendering, capture screenshots at several GUI scales and sizes, restore the GUI scale
 * and stop the client. Results are logged as BWG-SELFTEST key=value lines, and any throwable ends
 * the run with result=failed.
 */
package com.daldazo.betterworldgen.client;

import com.daldazo.betterworldgen.BetterWorldGeneration;
import com.daldazo.betterworldgen.BuiltInPreset;
import com.daldazo.betterworldgen.WorldgenSetting;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.spongepowered.asm.mixin.MixinEnvironment;

/**
 * Client self-test for the editor: it drives the real screens tick by tick, waits for preview
 * passes, takes screenshots, logs timings and reports a result line before stopping the client.
 *
 * <p>Measurements are only logged; there are no pass/fail thresholds on them.</p>
 */
public final class ClientSelfTest {
    /** One screenshot configuration: GUI scale, optional forced screen size and the category shown. */
    private record Shot(int guiScale, int width, int height, WorldgenSetting.Category category) {
    }

    /**
     * A width of 0 keeps the size that comes from the window; otherwise the screen is forced to
     * width by height after the display resize.
     */
    private static final Shot[] SHOTS = {
            new Shot(2, 0, 0, WorldgenSetting.Category.LAYOUT),
            new Shot(2, 320, 240, WorldgenSetting.Category.LAYOUT),
            new Shot(2, 427, 240, WorldgenSetting.Category.MOUNTAINS),
            new Shot(2, 480, 270, WorldgenSetting.Category.TERRAIN),
            new Shot(1, 640, 360, WorldgenSetting.Category.LAYOUT),
            new Shot(1, 854, 480, WorldgenSetting.Category.CLIMATE),
            new Shot(1, 0, 0, WorldgenSetting.Category.LAND_WATER)
    };

    /**
     * All state is static and never reset, so the sequence runs once per JVM.
     */
    private static int ticks;
    private static int stage;
    private static WorldGenerationSettingsScreen settingsScreen;
    private static int shot;
    private static int originalGuiScale;
    /** Tick when the 100-tick render measurement window opened, or 0 before it opens. */
    private static int benchStart;
    /** Screenshots taken so far while the preview was still growing. */
    private static int growthShots;

    private ClientSelfTest() {
    }

    /**
     * Must be called once for the test to run; after that every client tick goes through onTick.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ClientSelfTest::onTick);
    }

    private static void onTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ticks++;
        try {
            switch (stage) {
                case 0 -> {
                    if (BaseScreen.current() instanceof TitleScreen && ticks >= 40) {
                        // Force all pending mixins to apply so a broken one fails here.
                        MixinEnvironment.getCurrentEnvironment().audit();
                        log("mixins", "applied");
                        openCreateWorld(minecraft);
                        next();
                    }
                }
                case 1 -> {
                    if (BaseScreen.current() instanceof CreateWorldScreen createWorld && ticks >= 40) {
                        screenshot(minecraft, "create-world");
                        settingsScreen = new WorldGenerationSettingsScreen(createWorld);
                        BaseScreen.show(settingsScreen);
                        next();
                    }
                }
                case 2 -> {
                    // A preview that never finishes does not block the run: after 600 ticks it is
                    // logged as timed out and the test moves on.
                    if (ticks >= 20 && (settingsScreen.previewProgress() >= 1.0F || ticks >= 600)) {
                        log("preview", settingsScreen.previewProgress() >= 1.0F ? "complete" : "timed out");
                        screenshot(minecraft, "settings");
                        // Saved before stage 5 changes the scale, so the last shot can restore it.
                        originalGuiScale = minecraft.options.guiScale().get();
                        // Applying a preset starts a new preview, which the next stage watches
                        // grow and then times.
                        settingsScreen.setConfig(BuiltInPreset.CONTINENTS.config());
                        next();
                    }
                }
                case 3 -> {
                    float progress = settingsScreen.previewProgress();
                    // Screenshot the preview while it is still growing, at two different
                    // progress levels — one barely started and one further along.
                    if ((growthShots == 0 && progress >= 0.05F && progress < 1.0F)
                            || (growthShots == 1 && progress >= 0.40F && progress < 1.0F)) {
                        // growthShots advances after each shot, so each level fires at most once;
                        // a preview that jumps from below 5% straight to complete gets no growth
                        // shots. The label holds the rounded percentage, e.g. preview-growing-42.
                        screenshot(minecraft, "preview-growing-" + Math.round(progress * 100.0F));
                        growthShots++;
                    }
                    if (ticks >= 5 && (progress >= 1.0F || ticks >= 600)) {
                        // This branch needs at least 5 ticks, so benchStart is never 0 once set,
                        // and 0 can safely mean the window has not opened yet.
                        if (benchStart == 0) {
                            log("preview_ms", Long.toString(settingsScreen.lastPreviewMillis()));
                            log("preview_coarse_ms", Long.toString(settingsScreen.lastCoarsePreviewMillis()));
                            // Reset the render timing so the measurement window starts clean.
                            settingsScreen.takeAverageRenderMicros();
                            benchStart = ticks;
                        } else if (ticks - benchStart >= 100) {
                            // Reached 100 ticks after the window opened, so the render average
                            // covers only the frames drawn in that window.
                            log("fps", Integer.toString(minecraft.getFps()));
                            log("screen_us", String.format(Locale.ROOT, "%.0f", settingsScreen.takeAverageRenderMicros()));
                            // Zoom in one step; the next stage logs the resulting preview time.
                            settingsScreen.zoomPreview(-1);
                            next();
                        }
                    }
                }
                case 4 -> {
                    if (ticks >= 5 && (settingsScreen.previewProgress() >= 1.0F || ticks >= 600)) {
                        log("preview_zoom_ms", Long.toString(settingsScreen.lastPreviewMillis()));
                        next();
                    }
                }
                case 5 -> {
                    // next() and each finished shot reset ticks to 0, and onTick increments first,
                    // so the first tick of a shot sees 1 and applies its configuration exactly
                    // once.
                    if (ticks == 1) {
                        Shot next = SHOTS[shot];
                        minecraft.options.guiScale().set(next.guiScale());
                        resize(minecraft);
                        settingsScreen.selectCategory(next.category());
                        // Optionally force a specific screen size for this shot.
                        if (next.width() > 0) {
                            resizeScreen(minecraft, settingsScreen, next.width(), next.height());
                        }
                    } else if (ticks >= 30 && (settingsScreen.previewProgress() >= 1.0F || ticks >= 400)) {
                        Shot current = SHOTS[shot];
                        // Shot(2, 320, 240, LAYOUT) gives scale2-320x240-layout, and Shot(1, 0, 0,
                        // LAND_WATER) gives scale1-land_water.
                        String label = "scale" + current.guiScale()
                                + (current.width() > 0 ? "-" + current.width() + "x" + current.height() : "")
                                + "-" + current.category().name().toLowerCase(Locale.ROOT);
                        log("shot_" + label, settingsScreen.width + "x" + settingsScreen.height);
                        screenshot(minecraft, label);
                        shot++;
                        // Resetting ticks without calling next keeps the stage at 5, so the
                        // following tick runs the next shot's setup.
                        ticks = 0;
                        if (shot >= SHOTS.length) {
                            minecraft.options.guiScale().set(originalGuiScale);
                            resize(minecraft);
                            next();
                        }
                    }
                }
                case 6 -> {
                    if (ticks >= 20) {
                        log("result", "ok");
                        // next() moves to stage 7, which falls to default, so nothing runs while
                        // the client shuts down.
                        minecraft.stop();
                        next();
                    }
                }
                default -> {
                    // Waiting for the JVM to wind down.
                }
            }
        } catch (Throwable throwable) {
            // Report the failure as a result line and stop the client.
            BetterWorldGeneration.LOGGER.error("BWG-SELFTEST result=failed", throwable);
            minecraft.stop();
            // 99 matches no case, so later ticks do nothing while the client stops.
            stage = 99;
        }
    }

    private static void next() {
        stage++;
        ticks = 0;
    }

    private static void openCreateWorld(Minecraft minecraft) throws ReflectiveOperationException {
        // openFresh takes either a parent Screen or a Runnable depending on the game version; try both.
        Screen parent = BaseScreen.current();
        // Reflective failures other than a missing method, such as an exception thrown inside
        // openFresh, propagate to onTick and fail the run.
        try {
            CreateWorldScreen.class.getMethod("openFresh", Minecraft.class, Screen.class)
                    .invoke(null, minecraft, parent);
        } catch (NoSuchMethodException legacy) {
            Runnable onClose = () -> BaseScreen.show(parent);
            CreateWorldScreen.class.getMethod("openFresh", Minecraft.class, Runnable.class)
                    .invoke(null, minecraft, onClose);
        }
    }

    private static void resize(Minecraft minecraft) throws ReflectiveOperationException {
        try {
            Minecraft.class.getMethod("resizeDisplay").invoke(minecraft);
        } catch (NoSuchMethodException legacy) {
            Minecraft.class.getMethod("resizeGui").invoke(minecraft);
        }
    }

    private static void resizeScreen(Minecraft minecraft, Screen screen, int width, int height) throws ReflectiveOperationException {
        try {
            Screen.class.getMethod("resize", Minecraft.class, int.class, int.class)
                    .invoke(screen, minecraft, width, height);
        } catch (NoSuchMethodException legacy) {
            Screen.class.getMethod("resize", int.class, int.class).invoke(screen, width, height);
        }
    }

    private static void screenshot(Minecraft minecraft, String label) {
        Screenshot.grab(minecraft, false);
        log("screenshot_" + label, "saved");
    }

    private static void log(String key, String value) {
        // Each line reads BWG-SELFTEST key=value, e.g. BWG-SELFTEST preview=complete.
        BetterWorldGeneration.LOGGER.info("BWG-SELFTEST {}={}", key, value);
    }
}
