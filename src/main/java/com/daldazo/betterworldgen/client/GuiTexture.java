/*
 * Keeps a CPU-side ARGB pixel array and mirrors it into a GPU DynamicTexture so GUI code can draw
 * it. Callers write pixels with set, which marks the image dirty only when a value actually
 * changes. draw creates the texture on first use, copies and uploads the whole array only when it
 * is dirty, and then blits a sub-rectangle with nearest filtering. close frees the GPU texture but
 * keeps the pixel array and sets dirty, so the next draw recreates the texture and uploads the
 * same image again.
 */
package com.daldazo.betterworldgen.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;

final class GuiTexture implements AutoCloseable {
    private final String name;

    private final int width;

    private final int height;

    /**
     * Row-major with width * height entries; pixel (x, y) is stored at y * width + x.
     */
    private final int[] pixels;

    /**
     * Starts true so the first draw always uploads.
     */
    private boolean dirty = true;

    /**
     * Shared by every instance and fetched once, on the first draw of any texture.
     */
    private static GpuSampler nearest;

    private DynamicTexture texture;

    GuiTexture(final String name, final int width, final int height) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    int width() {
        return this.width;
    }

    int height() {
        return this.height;
    }

    void set(final int x, final int y, final int argb) {
        // Callers must keep x in 0..width-1 and y in 0..height-1; the array bound only catches
        // indexes outside the whole array.
        final int index = y * this.width + x;
        if (this.pixels[index] != argb) {
            this.pixels[index] = argb;
            this.dirty = true;
        }
    }

    static boolean supported() {
        return true;
    }

    boolean draw(
            final GuiGraphicsExtractor graphics,
            final int x0,
            final int y0,
            final int x1,
            final int y1,
            final int u0,
            final int v0,
            final int u1,
            final int v1) {
        if (this.texture == null) {
            this.texture = new DynamicTexture(() -> "betterworldgen:" + this.name, this.width, this.height, false);
        }
        if (this.dirty) {
            final NativeImage image = this.texture.getPixels();
            // Every pixel is copied, even if only one changed since the last upload.
            for (int y = 0; y < this.height; y++) {
                for (int x = 0; x < this.width; x++) {
                    image.setPixel(x, y, this.pixels[y * this.width + x]);
                }
            }
            this.texture.upload();
            this.dirty = false;
        }
        if (nearest == null) {
            nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        }
        // Texel coordinates become 0..1 UVs by dividing by the texture size, e.g. u0 = 32 on a
        // 128-wide texture gives 0.25; blit takes them in the order u0, u1, v0, v1.
        graphics.blit(
                this.texture.getTextureView(),
                nearest,
                x0,
                y0,
                x1,
                y1,
                u0 / (float) this.width,
                u1 / (float) this.width,
                v0 / (float) this.height,
                v1 / (float) this.height);
        return true;
    }

    @Override
    public void close() {
        if (this.texture != null) {
            this.texture.close();
        }
        this.texture = null;
        // Forces a full upload when draw creates a new texture after close.
        this.dirty = true;
    }
}
