/* Stand-in for the host: an image in native memory (here an int array of ARGB pixels). */
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixel(int x, int y, int argb) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside the " + width + "x" + height + " image");
        }
        pixels[y * width + x] = argb;
    }

    /** A copy of all pixels, row-major. */
    public int[] getPixels() {
        return pixels.clone();
    }

    @Override
    public void close() {
    }
}
