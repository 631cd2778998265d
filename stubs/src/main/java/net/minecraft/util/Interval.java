/* Stand-in for the host: Minecraft's Interval, the value range of a density function. */
package net.minecraft.util;

public record Interval(float min, float max) {
    @FunctionalInterface
    public interface FloatMapping {
        float apply(float value);
    }

    public static Interval of(float min, float max) {
        return new Interval(min, max);
    }

    /** Maps both ends through a function that never decreases. */
    public static Interval mapMonotonic(Interval interval, FloatMapping mapping) {
        return new Interval(mapping.apply(interval.min), mapping.apply(interval.max));
    }
}
