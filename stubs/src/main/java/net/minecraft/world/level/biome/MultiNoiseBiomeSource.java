/* Stand-in for the host: Minecraft's MultiNoiseBiomeSource; here a small fixed overworld climate table. */
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;

public final class MultiNoiseBiomeSource extends BiomeSource {
    private final HolderGetter<Biome> biomes;

    public MultiNoiseBiomeSource(HolderGetter<Biome> biomes) {
        this.biomes = biomes;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return this.biomes.getOrThrow(pick(sampler.sample(quartX, quartY, quartZ)));
    }

    /**
     * Oceans below continentalness -0.19 (frozen or warm by temperature, deep below -0.455), beach up to -0.11,
     * river where weirdness is within 0.05 of 0, peaks where erosion is below -0.6 inland of 0.1, else by
     * temperature and humidity.
     */
    static ResourceKey<Biome> pick(Climate.TargetPoint point) {
        float t = point.temperature(), h = point.humidity(), c = point.continentalness();
        if (c < -0.19F) {
            if (t < -0.45F) return Biomes.FROZEN_OCEAN;
            if (t > 0.55F) return Biomes.WARM_OCEAN;
            return c < -0.455F ? Biomes.DEEP_OCEAN : Biomes.OCEAN;
        }
        if (c < -0.11F) return Biomes.BEACH;
        if (Math.abs(point.weirdness()) < 0.05F) return Biomes.RIVER;
        if (point.erosion() < -0.6F && c > 0.1F) return t < 0.0F ? Biomes.FROZEN_PEAKS : Biomes.STONY_PEAKS;
        if (t < -0.45F) return Biomes.SNOWY_PLAINS;
        if (t < -0.15F) return Biomes.TAIGA;
        if (t < 0.2F) return h < 0.1F ? Biomes.PLAINS : Biomes.FOREST;
        if (t < 0.55F) return h < -0.1F ? Biomes.SAVANNA : h < 0.3F ? Biomes.FOREST : Biomes.JUNGLE;
        return h < 0.1F ? Biomes.DESERT : h < 0.3F ? Biomes.SAVANNA : Biomes.JUNGLE;
    }
}
