/* Stand-in for the host: Minecraft's RandomSource, a seeded source of random numbers. */
package net.minecraft.util;

import java.util.Random;

/**
 * A class here; Minecraft's RandomSource is an interface with several implementations.
 */
public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    public static RandomSource create() {
        return new RandomSource(new Random());
    }

    public static RandomSource create(long seed) {
        return new RandomSource(new Random(seed));
    }

    public int nextInt(int bound) {
        return this.random.nextInt(bound);
    }

    public long nextLong() {
        return this.random.nextLong();
    }

    public double nextDouble() {
        return this.random.nextDouble();
    }
}
