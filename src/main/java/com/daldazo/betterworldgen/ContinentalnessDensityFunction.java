/*
 * Resamples a wrapped continentalness density function on a horizontally stretched grid and shifts
 * it by an ocean bias taken from the active worldgen config. When ocean amount and continent size
 * are both exactly 1.0, compute hands the context straight to the delegate; otherwise it goes
 * through sample, whose bias formula GenerationSampler also reuses for climate.
 */
package com.daldazo.betterworldgen;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class ContinentalnessDensityFunction implements DensityFunction {
    private static final double OCEAN_BIAS_SCALE = 0.32;

    private final DensityFunction delegate;
    /**
     * Holds the function given at construction; mapAll rebuilds only delegate, so sample keeps
     * reading the unvisited original.
     */
    private final DensityFunction directSampler;

    public ContinentalnessDensityFunction(DensityFunction delegate) {
        this(delegate, delegate);
    }

    private ContinentalnessDensityFunction(DensityFunction delegate, DensityFunction directSampler) {
        this.delegate = delegate;
        this.directSampler = directSampler;
    }

    @Override
    public double compute(FunctionContext context) {
        WorldgenRuntime.State state = WorldgenRuntime.active();
        GenerationConfig config = state.config();
        // Exact comparison: any other value, even 1.0001, takes the rescaled path.
        if (config.oceanAmount() == 1.0D && config.continentSize() == 1.0D) {
            return delegate.compute(context);
        }
        return sample(directSampler, context.blockX(), context.blockY(), context.blockZ(), config);
    }

    public static double sample(DensityFunction sampler, int x, int y, int z, GenerationConfig config) {
        // Dividing by continent size stretches features: with size 2.0, block x=100 samples x=50,
        // so land shapes come out twice as wide.
        int sampleX = scaledCoordinate(x, config.continentSize());
        int sampleZ = scaledCoordinate(z, config.continentSize());
        double continentalness = sampler.compute(new SinglePointContext(sampleX, y, sampleZ));
        return continentalness + oceanBias(config);
    }

    public static double oceanBias(GenerationConfig config) {
        // Example: oceanAmount 0.5 adds +0.16, raising continentalness; oceanAmount 1.5 adds
        // -0.16.
        return (1.0D - config.oceanAmount()) * OCEAN_BIAS_SCALE;
    }

    private static int scaledCoordinate(int coordinate, double scale) {
        return (int) Math.round(coordinate / scale);
    }

    @Override
    public void fillArray(double[] array, ContextProvider contextProvider) {
        // Each entry is filled through compute one point at a time, so the config check and
        // rescaling run per point.
        contextProvider.fillAllDirectly(array, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        return new ContinentalnessDensityFunction(delegate.mapAll(visitor), directSampler);
    }

    @Override
    public double minValue() {
        // These bounds cover the bias only while oceanAmount stays within [0, 2], where the bias
        // lies in [-0.32, 0.32].
        return delegate.minValue() - OCEAN_BIAS_SCALE;
    }

    @Override
    public double maxValue() {
        return delegate.maxValue() + OCEAN_BIAS_SCALE;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        // Serializes as the wrapped function, so the wrapper itself is not written out.
        return delegate.codec();
    }
}
