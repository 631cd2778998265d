/*
 * Wraps a density function and adjusts its output per block using the config and seed of a
 * captured runtime state. In legacy mode with roughness turned down, it optionally smooths the
 * value. It then passes the value to GenerationSampler.modifyDensity together with an ocean factor
 * taken from continentalness and a mountain difference. Both factors depend only on x and z, so
 * they are cached for the last column sampled. mapChildren rewraps only the delegate, so smoothing
 * and continentalness keep using the functions given at construction.
 */
package com.daldazo.betterworldgen.worldgen;

import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenRuntime;
import com.daldazo.betterworldgen.WorldgenSetting;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class TerrainDensityFunction implements DensityFunction {

    private final DensityFunction delegate;
    /**
     * Set to the delegate passed to the public constructor and never passed through a visitor, so
     * smoothing always samples the unmapped function.
     */
    private final DensityFunction directSampler;
    private final DensityFunction continentalnessSampler;
    private final WorldgenRuntime.State state;

    /**
     * MIN_VALUE sentinels make the first compute fill the cache. The cache is keyed on x and z
     * only, because neither cached factor takes y.
     */
    private int cachedX = Integer.MIN_VALUE;
    private int cachedZ = Integer.MIN_VALUE;
    private double cachedOceanFactor;
    private double cachedMountainDifference;

    public TerrainDensityFunction(DensityFunction delegate, DensityFunction continentalnessSampler, WorldgenRuntime.State state) {
        this(delegate, delegate, continentalnessSampler, state);
    }

    private TerrainDensityFunction(
            DensityFunction delegate,
            DensityFunction directSampler,
            DensityFunction continentalnessSampler,
            WorldgenRuntime.State state
    ) {
        this.delegate = delegate;
        this.directSampler = directSampler;
        this.continentalnessSampler = continentalnessSampler;
        this.state = state;
    }

    @Override
    public double compute(FunctionContext context) {
        GenerationConfig config = state.config();
        int x = context.blockX();
        int y = context.blockY();
        int z = context.blockZ();

        double density = delegate.compute(context);

        // Legacy smoothing: resamples the unmapped delegate around this point to
        // soften the terrain when roughness is turned down.
        if (config.isLegacy() && config.terrainRoughness() < 0.999) {
            density = GenerationSampler.legacySmooth(directSampler, density, x, y, z, config);
        }

        // Samples running down one column reuse the factors. For example, y from 0 to 64 at a
        // fixed x and z computes them once.
        if (x != cachedX || z != cachedZ) {
            cachedX = x;
            cachedZ = z;
            // A vanilla setting yields 0.0 for the factor, and its sampler is skipped.
            cachedOceanFactor = config.isVanilla(WorldgenSetting.OCEAN_DEPTH)
                    ? 0.0
                    : GenerationSampler.oceanFactor(continentalness(x, z, config));
            cachedMountainDifference = config.areMountainsVanilla()
                    ? 0.0
                    : GenerationSampler.mountainDifference(state.seed(), x, z, config);
        }

        return GenerationSampler.modifyDensity(
                density,
                x,
                y,
                z,
                cachedOceanFactor,
                cachedMountainDifference,
                config,
                state.seed()
        );
    }

    private double continentalness(int x, int z, GenerationConfig config) {
        // Continentalness is read at y 0, with x and z rescaled by continent size, and then
        // shifted by the ocean bias.
        double value = continentalnessSampler.compute(new SinglePointContext(
                NoiseTransforms.scaledCoordinate(x, config.continentSize()),
                0,
                NoiseTransforms.scaledCoordinate(z, config.continentSize())
        ));
        return value + NoiseTransforms.oceanBias(config);
    }

    @Override
    public void fillArray(double[] array, ContextProvider contextProvider) {
        // Fills every slot through compute, so each point goes through the same column cache.
        contextProvider.fillAllDirectly(array, this);
    }

    @Override
    public DensityFunction mapChildren(Visitor visitor) {
        // Only the delegate goes through the visitor; the other samplers and the state are shared,
        // and the new instance starts with an empty cache.
        return new TerrainDensityFunction(visitor.apply(delegate), directSampler, continentalnessSampler, state);
    }

    @Override
    public double minValue() {
        return delegate.minValue() - 2.0;
    }

    @Override
    public double maxValue() {
        return delegate.maxValue() + 2.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return delegate.codec();
    }
}
