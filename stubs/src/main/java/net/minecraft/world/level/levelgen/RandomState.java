/* Stand-in for the host: Minecraft's RandomState, a world's seeded noises with its router compiled. It compiles
   the final density and the climate samplers in its constructor, so under the world settings active then. */
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctionCompiler;
import net.minecraft.world.level.levelgen.densityfunction.DensitySampler;
import net.minecraft.world.level.levelgen.densityfunction.DensitySamplerSet;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final NoiseRouter router;
    private final DensityFunctionCompiler compiler;
    private final DensitySampler finalDensity;

    public RandomState(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        this.router = settings.noiseRouter();
        this.compiler = new DensityFunctionCompiler(seed, noises);
        this.finalDensity = this.compiler.getSampler(this.router.finalDensity());
        this.createClimateSampler(SamplerContext.EMPTY_UNCACHED);
    }

    public static RandomState create(HolderGetter<NormalNoise.NoiseParameters> noises, long seed, NoiseGeneratorSettings settings) {
        return new RandomState(settings, noises, seed);
    }

    public DensitySampler finalDensity() {
        return this.finalDensity;
    }

    public Climate.Sampler createClimateSampler(SamplerContext context) {
        return this.router.createClimateSampler(new DensitySamplerSet(this.compiler, context));
    }
}
