/*
 * Wraps another density function and, when the active config asks for it, smooths its value toward
 * a horizontal average before applying continentalness and the final density adjustment. Each
 * compute reads the config and seed from WorldgenRuntime.active(), so that state must be set
 * before terrain is sampled.
 */
package com.daldazo.betterworldgen;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class TerrainDensityFunction implements DensityFunction {
    private final DensityFunction delegate;
    private final DensityFunction directSampler;
    private final DensityFunction continentalnessSampler;

    /**
     * The public form uses the delegate itself as the smoothing sampler.
     */
    public TerrainDensityFunction(DensityFunction delegate, DensityFunction continentalnessSampler) {
        this(delegate, delegate, continentalnessSampler);
    }

    private TerrainDensityFunction(DensityFunction delegate, DensityFunction directSampler,
            DensityFunction continentalnessSampler) {
        this.delegate = delegate;
        this.directSampler = directSampler;
        this.continentalnessSampler = continentalnessSampler;
    }

    @Override
    public double compute(FunctionContext context) {
        WorldgenRuntime.State state = WorldgenRuntime.active();
        GenerationConfig config = state.config();
        double density = delegate.compute(context);
        // Roughness of 0.999 or more, or a vanilla config, skips smoothing and keeps the
        // delegate's value.
        if (config.terrainRoughness() < 0.999D && !config.isVanilla()) {
            int x = context.blockX();
            int y = context.blockY();
            int z = context.blockZ();
            // Averages the centre and the four points 12 blocks away along x and z, at the same
            // height.
            double average = directSampler.compute(new SinglePointContext(x, y, z));
            average += directSampler.compute(new SinglePointContext(x + 12, y, z));
            average += directSampler.compute(new SinglePointContext(x - 12, y, z));
            average += directSampler.compute(new SinglePointContext(x, y, z + 12));
            average += directSampler.compute(new SinglePointContext(x, y, z - 12));
            average /= 5.0D;
            // Moves toward the average by one minus roughness: density 1.0, average 0.5 and
            // roughness 0.6 give 1.0 + (0.5 - 1.0) * 0.4 = 0.8.
            density += (average - density) * (1.0D - config.terrainRoughness());
        }
        // An ocean depth of exactly 1.0 skips the continentalness sample and passes 0.
        double continentalness = config.oceanDepth() == 1.0D ? 0.0D : ContinentalnessDensityFunction.sample(
                continentalnessSampler, context.blockX(), context.blockY(), context.blockZ(), config);
        return GenerationSampler.modifyDensity(density, context.blockX(), context.blockY(), context.blockZ(),
                continentalness, config, state.seed());
    }

    @Override
    public void fillArray(double[] array, ContextProvider contextProvider) {
        contextProvider.fillAllDirectly(array, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // Only the delegate goes through the visitor; the smoothing and continentalness samplers
        // stay as given.
        return new TerrainDensityFunction(delegate.mapAll(visitor), directSampler, continentalnessSampler);
    }

    @Override
    public double minValue() {
        return delegate.minValue() - 2.0D;
    }

    @Override
    public double maxValue() {
        return delegate.maxValue() + 2.0D;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return delegate.codec();
    }
}
