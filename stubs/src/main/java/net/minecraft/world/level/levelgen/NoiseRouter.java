/* Stand-in for the host: Minecraft's NoiseRouter, the density functions a noise-based dimension is built from
   (the climate ones and the final density; solid where the final density is positive). */
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensitySamplerSet;

public record NoiseRouter(
    DensityFunction temperature,
    DensityFunction vegetation,
    DensityFunction continents,
    DensityFunction erosion,
    DensityFunction depth,
    DensityFunction ridges,
    DensityFunction finalDensity
) {
    /** Samples temperature, then vegetation, then continents, erosion, depth and ridges. */
    public Climate.Sampler createClimateSampler(DensitySamplerSet samplers) {
        return new Climate.Sampler(
            samplers.get(this.temperature),
            samplers.get(this.vegetation),
            samplers.get(this.continents),
            samplers.get(this.erosion),
            samplers.get(this.depth),
            samplers.get(this.ridges));
    }
}
