/*
 * Samples terrain height and biome for one noise-based dimension. A worldgen state, random state
 * and climate sampler are built once and then reused by every column query. Both construction and
 * column() install this sampler's state as WorldgenRuntime's thread override, so code reading the
 * override during those calls sees it. The caller's previous override is restored in finally, even
 * if sampling throws.
 */
package com.daldazo.betterworldgen.worldgen;

import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenRuntime;
import com.daldazo.betterworldgen.compat.Compat;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

/** Samples terrain height and biome of a single dimension for the preview. */
public final class PreviewSampler {
    public record Column(int height, String biome) {}

    private final NoiseBasedChunkGenerator generator;
    private final LevelHeightAccessor heightAccessor;
    private final WorldgenRuntime.State state;
    private final RandomState randomState;
    private final Climate.Sampler climate;

    private PreviewSampler(NoiseBasedChunkGenerator generator, RegistryAccess registries, GenerationConfig config, long seed) {
        this.generator = generator;
        NoiseGeneratorSettings settings = generator.generatorSettings().value();
        // Spans the generator's own minimum Y and height, so base-height queries cover the full
        // vertical range of the noise settings.
        this.heightAccessor = LevelHeightAccessor.create(settings.noiseSettings().minY(), settings.noiseSettings().height());
        // The preview always samples with the current algorithm, applied through a thread-local
        // override.
        this.state = new WorldgenRuntime.State(config.withAlgorithm(GenerationConfig.ALGORITHM_CURRENT), seed);
        // The previous override is kept rather than cleared, so nested or outer overrides on this
        // thread survive after the call returns.
        WorldgenRuntime.State previous = WorldgenRuntime.threadOverride();
        WorldgenRuntime.setThreadOverride(state);
        try {
            this.randomState = Compat.createRandomState(settings, registries, seed);
            this.climate = Compat.climateSampler(randomState);
        } finally {
            WorldgenRuntime.setThreadOverride(previous);
        }
    }

    /** Returns null for dimensions whose generator has no noise-based surface to sample. */
    public static PreviewSampler create(ChunkGenerator generator, RegistryAccess registries, GenerationConfig config, long seed) {
        return generator instanceof NoiseBasedChunkGenerator noise ? new PreviewSampler(noise, registries, config, seed) : null;
    }

    public int seaLevel() {
        return generator.getSeaLevel();
    }

    public Column column(int x, int z) {
        WorldgenRuntime.State previous = WorldgenRuntime.threadOverride();
        WorldgenRuntime.setThreadOverride(state);
        try {
            // OCEAN_FLOOR_WG disregards water, so top is the solid ground height even where the
            // column lies below sea level.
            int top = generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, heightAccessor, randomState);
            // Underwater columns take their biome at the water surface: with top 40 and sea level
            // 63, the biome is sampled at Y 63.
            int biomeY = Math.max(top, generator.getSeaLevel());
            // Biome sources work in quarter coordinates, so block x 10 becomes quart 2.
            Holder<Biome> biome = Compat.biomeAt(generator.getBiomeSource(),
                QuartPos.fromBlock(x), QuartPos.fromBlock(biomeY), QuartPos.fromBlock(z), climate);
            return new Column(top, Compat.biomeName(biome));
        } finally {
            WorldgenRuntime.setThreadOverride(previous);
        }
    }
}
