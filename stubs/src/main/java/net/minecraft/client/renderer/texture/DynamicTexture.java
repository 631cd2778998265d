/* Stand-in for the host: a texture whose pixels the CPU writes and uploads. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.function.Supplier;

public class DynamicTexture implements AutoCloseable {
    private final Supplier<String> label;
    private NativeImage pixels;
    private GpuTextureView view;

    /**
     * The zeroed flag is ignored here; Minecraft passes it to NativeImage to choose whether the
     * pixel memory starts cleared.
     */
    public DynamicTexture(Supplier<String> label, int width, int height, boolean zeroed) {
        this.label = label;
        this.pixels = new NativeImage(width, height);
        this.view = new GpuTextureView(width, height, new int[width * height]);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** Copies the CPU pixels into the texture. */
    public void upload() {
        if (pixels == null) {
            throw new IllegalStateException("Texture " + label.get() + " is closed");
        }
        view = new GpuTextureView(pixels.getWidth(), pixels.getHeight(), pixels.getPixels());
    }

    public GpuTextureView getTextureView() {
        if (view == null) {
            throw new IllegalStateException("Texture " + label.get() + " is closed");
        }
        return view;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
        }
        pixels = null;
        view = null;
    }
}
