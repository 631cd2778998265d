/* Stand-in for the host: Minecraft's NoiseBasedChunkGenerator, terrain from a compiled final density. */
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.densityfunction.DensityBuffer;
import net.minecraft.world.level.levelgen.densityfunction.DensitySampler;
import net.minecraft.world.level.levelgen.densityfunction.DensityVolume;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public final class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** Blocks between the samples of the coarse pass over a column. */
    private static final int STEP = 8;

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return this.settings;
    }

    @Override
    public int getSeaLevel() {
        return this.settings.value().seaLevel();
    }

    /**
     * Top solid block + 1 of the column (the level's bottom when nothing is solid): a bulk pass every STEP blocks
     * finds the highest solid sample, then the blocks above it up to the next sample are checked one by one.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        DensitySampler density = randomState.finalDensity();
        SamplerContext context = SamplerContext.EMPTY_UNCACHED;
        int minY = level.getMinY();
        int maxY = minY + level.getHeight() - 1;
        DensityVolume column = new DensityVolume(x, minY, z, 1, (maxY - minY) / STEP + 1, 1, STEP);
        DensityBuffer values = new DensityBuffer(column.size());
        density.sampleVolume(context, values, column);
        for (int i = column.size() - 1; i >= 0; i--) {
            if (values.get(i) > 0.0F) {
                int solid = column.y(i);
                for (int y = Math.min(solid + STEP - 1, maxY); y > solid; y--) {
                    if (density.sampleValue(context, x, y, z) > 0.0F) return y + 1;
                }
                return solid + 1;
            }
        }
        return minY;
    }
}
