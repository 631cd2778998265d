/*
 * Gives the mod's screens a shared render path. For each frame a fresh Canvas is built around the
 * graphics object handed in, then passed to renderBackdrop after the vanilla background and to
 * renderContents after the rest of the vanilla render state. The content pass is timed with
 * System.nanoTime into two counters, which takeAverageRenderMicros reads and clears, so each call
 * covers only the frames since the previous one. Canvas also places text by its left edge and
 * draws 16-by-16 icons from the atlas, falling back to pixel fills.
 */
package com.daldazo.betterworldgen.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Base for the mod's screens: content draws through a {@link Canvas}, a thin wrapper over the
 * real graphics, and the time spent rendering each frame is measured.
 */
abstract class BaseScreen extends Screen {
    private long renderNanos;
    private int renderFrames;

    protected BaseScreen(Component title) {
        super(title);
    }

    /**
     * Mean render cost since the previous call, in microseconds per frame; resets the counters.
     */
    float takeAverageRenderMicros() {
        // 50 frames totalling 25,000,000 ns give 25,000,000 / 1000 / 50 = 500 µs; with no frames
        // it returns 0 instead of dividing by zero.
        float average = renderFrames == 0 ? 0.0F : renderNanos / 1000.0F / renderFrames;
        renderNanos = 0L;
        renderFrames = 0;
        return average;
    }

    private void countFrame(long start) {
        renderNanos += System.nanoTime() - start;
        renderFrames++;
    }

    /** Draw the current frame's content on top of the vanilla rendering. */
    protected abstract void renderContents(Canvas canvas);

    /**
     * Optional backdrop drawn after the vanilla background and below content. Does nothing by default.
     */
    protected void renderBackdrop(Canvas canvas) {
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The vanilla background, followed by the optional backdrop.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        renderBackdrop(new Canvas(graphics, font));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Timing starts before the super call, so the figure covers the vanilla render state as
        // well as the content.
        long start = System.nanoTime();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderContents(new Canvas(graphics, font));
        countFrame(start);
    }

    /** Switches the client to the given screen. */
    static void show(Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
    }

    static Screen current() {
        return Minecraft.getInstance().gui.screen();
    }

    /** The drawing interface handed to content screens. */
    static final class Canvas {
        private final GuiGraphicsExtractor graphics;
        private final Font font;

        Canvas(GuiGraphicsExtractor graphics, Font font) {
            this.graphics = graphics;
            this.font = font;
        }

        void fill(int x0, int y0, int x1, int y1, int argb) {
            graphics.fill(x0, y0, x1, y1, argb);
        }

        /** A texture blit; returns whether the texture was drawn. */
        boolean texture(GuiTexture texture, int x0, int y0, int x1, int y1, int u0, int v0, int u1, int v1) {
            return texture.draw(graphics, x0, y0, x1, y1, u0, v0, u1, v1);
        }

        /** Runs a group of fill calls. */
        void batch(Runnable fills) {
            fills.run();
        }

        void centeredText(Component text, int centerX, int y, int argb) {
            graphics.centeredText(font, text, centerX, y, argb);
        }

        void centeredText(FormattedCharSequence text, int centerX, int y, int argb) {
            graphics.centeredText(font, text, centerX, y, argb);
        }

        void text(Component text, int x, int y, int argb) {
            // Left-aligned text reuses the centered call by shifting x by half the width: text 40
            // pixels wide at x = 10 is centered at 30, and odd widths lose half a pixel to integer
            // division.
            centeredText(text, x + font.width(text) / 2, y, argb);
        }

        void text(FormattedCharSequence text, int x, int y, int argb) {
            centeredText(text, x + font.width(text) / 2, y, argb);
        }

        /** A 16-pixel icon painted at the given whole scale, optionally dimmed. */
        void icon(int[] pixels, int x, int y, int scale, boolean dimmed) {
            // Pixels are 256 ARGB ints in row-major order; the dimmed array, when requested, feeds
            // both the atlas path and the fill path.
            int[] shown = dimmed ? WorldgenIcons.dimmed(pixels) : pixels;
            // Prefer the icon atlas texture; fall back to per-row fills below.
            if (IconAtlas.INSTANCE.draw(this, shown, x, y, WorldgenIcons.SIZE * scale)) {
                return;
            }
            batch(() -> iconFills(shown, x, y, scale));
        }

        private void iconFills(int[] pixels, int x, int y, int scale) {
            final int size = WorldgenIcons.SIZE;
            for (int row = 0; row < size; row++) {
                int column = 0;
                while (column < size) {
                    int color = pixels[row * size + column];
                    int end = column + 1;
                    // Extends the run while the next pixel has exactly the same ARGB value, so
                    // pixels at columns 3 to 7 sharing a color become one rectangle from x + 3 *
                    // scale to x + 8 * scale.
                    while (end < size && pixels[row * size + end] == color) {
                        end++;
                    }
                    // Runs whose alpha byte is zero are skipped and left undrawn; partly
                    // transparent colors are still filled.
                    if (color >>> 24 != 0) {
                        fill(x + column * scale, y + row * scale, x + end * scale, y + (row + 1) * scale, color);
                    }
                    column = end;
                }
            }
        }
    }

}
