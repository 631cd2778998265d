/* Stand-in for the host: Minecraft's NormalNoise, seeded octaves of gradient (Perlin) noise. Octave i samples at
   frequency 2^(firstOctave + i) with weight amplitudes[i] / 2^i. */
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public final class NormalNoise {
    /** Bound of the values: with the weights below a sum of octaves stays within it. */
    public static final float MAX_VALUE = 2.0F;
    /** Brings a single Perlin octave (mostly within +-0.5) to values mostly within +-1. */
    private static final double VALUE_FACTOR = 2.2D;

    private final Octave[] octaves;
    private final double[] frequencies;
    private final double[] weights;
    private final double valueFactor;

    public record NoiseParameters(int firstOctave, double... amplitudes) {}

    /**
     * This stub builds a single set of octaves from the random; Minecraft's NormalNoise builds two
     * PerlinNoise samplers from it and samples the second at coordinates scaled by a small input
     * factor.
     */
    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        int count = parameters.amplitudes().length;
        this.octaves = new Octave[count];
        this.frequencies = new double[count];
        this.weights = new double[count];
        double total = 0.0D;
        for (int i = 0; i < count; i++) {
            this.octaves[i] = new Octave(random);
            this.frequencies[i] = Math.pow(2.0D, parameters.firstOctave() + i);
            this.weights[i] = parameters.amplitudes()[i] / Math.pow(2.0D, i);
            total += Math.abs(this.weights[i]);
        }
        // This stub scales by 2.2 over the sum of the absolute weights; Minecraft's NormalNoise
        // scales by one sixth divided by an expected deviation taken from its octave span.
        this.valueFactor = VALUE_FACTOR / total;
    }

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(random, parameters);
    }

    public double getValue(double x, double y, double z) {
        double value = 0.0D;
        for (int i = 0; i < this.octaves.length; i++) {
            if (this.weights[i] != 0.0D) {
                double f = this.frequencies[i];
                value += this.weights[i] * this.octaves[i].noise(x * f, y * f, z * f);
            }
        }
        // The sum is clamped to within 2 in this stub, unlike Minecraft's NormalNoise, which
        // returns the scaled sum of its two noises unclamped.
        return Math.clamp(value * this.valueFactor, -MAX_VALUE, MAX_VALUE);
    }

    /** One octave of improved Perlin noise with its own permutation and origin. */
    private static final class Octave {
        private final int[] permutation = new int[512];
        private final double originX;
        private final double originY;
        private final double originZ;

        Octave(RandomSource random) {
            this.originX = random.nextDouble() * 256.0D;
            this.originY = random.nextDouble() * 256.0D;
            this.originZ = random.nextDouble() * 256.0D;
            for (int i = 0; i < 256; i++) {
                this.permutation[i] = i;
            }
            for (int i = 255; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int swap = this.permutation[i];
                this.permutation[i] = this.permutation[j];
                this.permutation[j] = swap;
            }
            System.arraycopy(this.permutation, 0, this.permutation, 256, 256);
        }

        double noise(double x, double y, double z) {
            x += this.originX;
            y += this.originY;
            z += this.originZ;
            double fx = Math.floor(x), fy = Math.floor(y), fz = Math.floor(z);
            int X = (int) fx & 255, Y = (int) fy & 255, Z = (int) fz & 255;
            x -= fx;
            y -= fy;
            z -= fz;
            double u = fade(x), v = fade(y), w = fade(z);
            int[] p = this.permutation;
            int a = p[X] + Y, aa = p[a] + Z, ab = p[a + 1] + Z;
            int b = p[X + 1] + Y, ba = p[b] + Z, bb = p[b + 1] + Z;
            return lerp(w,
                lerp(v, lerp(u, grad(p[aa], x, y, z), grad(p[ba], x - 1, y, z)),
                    lerp(u, grad(p[ab], x, y - 1, z), grad(p[bb], x - 1, y - 1, z))),
                lerp(v, lerp(u, grad(p[aa + 1], x, y, z - 1), grad(p[ba + 1], x - 1, y, z - 1)),
                    lerp(u, grad(p[ab + 1], x, y - 1, z - 1), grad(p[bb + 1], x - 1, y - 1, z - 1))));
        }

        private static double fade(double t) {
            return t * t * t * (t * (t * 6 - 15) + 10);
        }

        private static double lerp(double t, double a, double b) {
            return a + t * (b - a);
        }

        private static double grad(int hash, double x, double y, double z) {
            int h = hash & 15;
            double u = h < 8 ? x : y;
            double v = h < 4 ? y : h == 12 || h == 14 ? x : z;
            return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
        }
    }
}
