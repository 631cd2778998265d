/* Stand-in for the host: Minecraft's Mth math helpers. */
package net.minecraft.util;

/**
 * Only biome source, sea level and base height; Minecraft's also fills and decorates chunks.
 */
public final class Mth {
    private Mth() {}

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
