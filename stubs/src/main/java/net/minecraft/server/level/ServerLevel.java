/* Stand-in for the host: Minecraft's ServerLevel, here the overworld of a running server: its generator, random
   state, chunk heights and spawn. */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldGenSettings;

public final class ServerLevel implements LevelHeightAccessor {
    /** Farthest distance from the origin, in blocks, the spawn search looks for land. */
    private static final int SPAWN_RADIUS = 1024;
    private static final int SPAWN_STEP = 32;

    private final ServerChunkCache chunkSource;
    private final int minY;
    private final int height;
    private volatile RespawnData respawnData;

    public record RespawnData(BlockPos pos) {}

    /** Builds the overworld's random state, so under the world settings active now. */
    public ServerLevel(MinecraftServer server, WorldGenSettings settings, RegistryAccess registries) {
        NoiseBasedChunkGenerator generator = (NoiseBasedChunkGenerator) settings.dimensions().overworld();
        NoiseGeneratorSettings noise = generator.generatorSettings().value();
        this.minY = noise.noiseSettings().minY();
        this.height = noise.noiseSettings().height();
        RandomState randomState = RandomState.create(registries.lookupOrThrow(Registries.NOISE), settings.options().seed(), noise);
        this.chunkSource = new ServerChunkCache(generator, randomState);
    }

    public ServerChunkCache getChunkSource() {
        return this.chunkSource;
    }

    @Override
    public int getMinY() {
        return this.minY;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    /** Generates the heights of the chunk's 16 x 16 columns. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        int[] heights = new int[256];
        for (int i = 0; i < 256; i++) {
            heights[i] = this.baseHeight(chunkX * 16 + i / 16, chunkZ * 16 + i % 16);
        }
        return new LevelChunk(chunkX, chunkZ, heights);
    }

    /**
     * The spawn: the first column above sea level on square rings around the origin, SPAWN_STEP blocks apart,
     * or the origin when none lies within SPAWN_RADIUS. Found once.
     */
    public RespawnData getRespawnData() {
        RespawnData data = this.respawnData;
        if (data == null) {
            data = new RespawnData(this.findSpawn());
            this.respawnData = data;
        }
        return data;
    }

    private BlockPos findSpawn() {
        int seaLevel = this.chunkSource.getGenerator().getSeaLevel();
        for (int ring = 0; ring <= SPAWN_RADIUS / SPAWN_STEP; ring++) {
            for (int i = -ring; i <= ring; i++) {
                for (int j = -ring; j <= ring; j++) {
                    if (Math.max(Math.abs(i), Math.abs(j)) != ring) continue;
                    int height = this.baseHeight(i * SPAWN_STEP, j * SPAWN_STEP);
                    if (height > seaLevel) return new BlockPos(i * SPAWN_STEP, height, j * SPAWN_STEP);
                }
            }
        }
        return new BlockPos(0, this.baseHeight(0, 0), 0);
    }

    private int baseHeight(int x, int z) {
        ChunkGenerator generator = this.chunkSource.getGenerator();
        return generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, this, this.chunkSource.randomState());
    }
}
