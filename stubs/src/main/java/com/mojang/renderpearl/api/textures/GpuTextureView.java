/* Stand-in for the host: a texture in (stand-in) video memory, the pixels last uploaded to it. */
package com.mojang.renderpearl.api.textures;

/** ARGB texels, row-major, {@code width * height} of them. */
public record GpuTextureView(int width, int height, int[] texels) {
    public int texel(int x, int y) {
        return texels[Math.clamp(y, 0, height - 1) * width + Math.clamp(x, 0, width - 1)];
    }
}
