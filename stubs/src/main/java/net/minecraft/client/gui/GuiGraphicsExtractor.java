/* Stand-in for the host: the GUI drawing calls (fills, text, texture blits), drawn straight into the frame image. */
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Draws in GUI coordinates onto a window-sized image; each GUI pixel covers {@code scale} by
 * {@code scale} image pixels. Colours are ARGB and blend over what is there by their alpha.
 */
public class GuiGraphicsExtractor {
    private final int[] pixels;
    private final int imageWidth;
    private final int imageHeight;
    private final int scale;
    private final List<String> texts = new ArrayList<>();

    /** Draws onto {@code image}, which must be of type {@code TYPE_INT_RGB}. */
    public GuiGraphicsExtractor(BufferedImage image, int scale) {
        this.pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.scale = scale;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fillPixels(Math.min(x0, x1) * scale, Math.min(y0, y1) * scale,
                Math.max(x0, x1) * scale, Math.max(y0, y1) * scale, argb);
    }

    private void fillPixels(int x0, int y0, int x1, int y1, int argb) {
        int left = Math.max(0, x0);
        int right = Math.min(imageWidth, x1);
        for (int y = Math.max(0, y0); y < Math.min(imageHeight, y1); y++) {
            for (int x = left; x < right; x++) {
                plot(x, y, argb);
            }
        }
    }

    private void plot(int x, int y, int argb) {
        int alpha = argb >>> 24;
        int index = y * imageWidth + x;
        if (alpha == 255) {
            pixels[index] = argb & 0xFFFFFF;
        } else if (alpha != 0) {
            int under = pixels[index];
            int blended = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int src = argb >> shift & 0xFF;
                int dst = under >> shift & 0xFF;
                blended |= (src * alpha + dst * (255 - alpha)) / 255 << shift;
            }
            pixels[index] = blended;
        }
    }

    /** Draws text with a drop shadow; a colour without alpha is opaque, as the game's font treats it. */
    public void text(Font font, String text, int x, int y, int color) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        int shadow = argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2;
        texts.add(text);
        glyphs(font, text, x + 1, y + 1, shadow);
        glyphs(font, text, x, y, argb);
    }

    /** The texts drawn so far, in drawing order. */
    public List<String> texts() {
        return texts;
    }

    /** A colour in the component's style replaces the colour given (its alpha stays). */
    public void text(Font font, Component text, int x, int y, int color) {
        Integer styled = text.getStyle().getColor();
        text(font, text.getString(), x, y, styled == null ? color : color & 0xFF000000 | styled);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.text(), x, y, color);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    private void glyphs(Font font, String text, int x, int y, int argb) {
        for (int i = 0; i < text.length(); i++) {
            long bits = font.glyph(text.charAt(i));
            int left = x + i * Font.CHAR_WIDTH;
            for (int bit = 0; bit < 50; bit++) {
                if ((bits >>> bit & 1) != 0) {
                    fill(left + bit % 5, y + bit / 5, left + bit % 5 + 1, y + bit / 5 + 1, argb);
                }
            }
        }
    }

    /**
     * Draws the texture's region u0..u1, v0..v1 (0 to 1) stretched over the GUI rectangle x0..x1,
     * y0..y1, taking the texel under each pixel's centre.
     */
    public void blit(GpuTextureView texture, GpuSampler sampler, int x0, int y0, int x1, int y1,
            float u0, float u1, float v0, float v1) {
        int px0 = x0 * scale;
        int py0 = y0 * scale;
        int pw = (x1 - x0) * scale;
        int ph = (y1 - y0) * scale;
        for (int py = Math.max(0, py0); py < Math.min(imageHeight, py0 + ph); py++) {
            float v = v0 + (v1 - v0) * (py - py0 + 0.5F) / ph;
            for (int px = Math.max(0, px0); px < Math.min(imageWidth, px0 + pw); px++) {
                float u = u0 + (u1 - u0) * (px - px0 + 0.5F) / pw;
                plot(px, py, texture.texel((int) Math.floor(u * texture.width()), (int) Math.floor(v * texture.height())));
            }
        }
    }
}
