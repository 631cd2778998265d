/*
 * Samples the real overworld generator, built once from the built-in registries with a fixed seed,
 * through PreviewSampler and the mod's runtime. It checks that settings change the land share, the
 * peak height and the climate of biomes, and that the island map is ocean far out. It also checks
 * that compiling a RandomState after activation installs the overworld hooks, and that the preview
 * matches the generator column for column. WorldgenRuntime keeps the active config across calls,
 * so each test deactivates it afterwards.
 */
package com.daldazo.betterworldgen.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldazo.betterworldgen.BuiltInPreset;
import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenRuntime;
import com.daldazo.betterworldgen.WorldgenSetting;
import com.daldazo.betterworldgen.compat.Compat;

import java.util.Arrays;
import java.util.Set;

import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldDimensions;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The overworld as the mod's mixins reshape it, sampled through the mod's own PreviewSampler and generator calls. */
class WorldGenerationTest {
    private static final long SEED = 12345L;
    private static final RegistryAccess REGISTRIES = RegistryAccess.builtin();
    private static final NoiseBasedChunkGenerator GENERATOR =
        (NoiseBasedChunkGenerator) WorldDimensions.createDefault(REGISTRIES).overworld();
    /**
     * Biome paths without namespace. count() strips the "minecraft:" prefix before it looks them
     * up.
     */
    private static final Set<String> COLD = Set.of("snowy_plains", "taiga", "frozen_ocean", "frozen_peaks");
    private static final Set<String> WARM = Set.of("desert", "savanna", "jungle", "warm_ocean");

    @AfterEach
    void deactivate() {
        WorldgenRuntime.deactivate();
    }

    /** Columns of a 32 x 32 grid, 128 blocks apart, centred on the origin. */
    private static PreviewSampler.Column[] grid(GenerationConfig config) {
        PreviewSampler sampler = PreviewSampler.create(GENERATOR, REGISTRIES, config, SEED);
        // Index i gives row i / 32 and column i % 32, each shifted by 16 and scaled by 128. i = 0
        // is (-2048, -2048) and i = 1023 is (1920, 1920).
        PreviewSampler.Column[] columns = new PreviewSampler.Column[32 * 32];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = sampler.column((i / 32 - 16) * 128, (i % 32 - 16) * 128);
        }
        return columns;
    }

    private static long count(PreviewSampler.Column[] columns, Set<String> biomes) {
        return Arrays.stream(columns).filter(column -> biomes.contains(column.biome().substring("minecraft:".length()))).count();
    }

    private static long land(PreviewSampler.Column[] columns) {
        // A column counts as land when its height is above 63.
        return Arrays.stream(columns).filter(column -> column.height() > 63).count();
    }

    private static int highest(PreviewSampler.Column[] columns) {
        return Arrays.stream(columns).mapToInt(PreviewSampler.Column::height).max().orElseThrow();
    }

    @Test
    void settingsReshapeTerrainAndClimate() {
        PreviewSampler.Column[] vanilla = grid(GenerationConfig.VANILLA);
        // Vanilla must mix land and ocean: between 100 and 900 of the 1024 columns are land.
        assertTrue(land(vanilla) > 100 && land(vanilla) < 900, "vanilla has land and ocean: " + land(vanilla));

        // OCEAN_AMOUNT 0.3 must add more than 50 land columns. MOUNTAIN_HEIGHT 2.0 must raise the
        // highest column by more than 20 blocks.
        assertTrue(land(grid(GenerationConfig.VANILLA.with(WorldgenSetting.OCEAN_AMOUNT, 0.3))) > land(vanilla) + 50);
        assertTrue(highest(grid(GenerationConfig.VANILLA.with(WorldgenSetting.MOUNTAIN_HEIGHT, 2.0))) > highest(vanilla) + 20);

        PreviewSampler.Column[] warmer = grid(GenerationConfig.VANILLA.with(WorldgenSetting.TEMPERATURE, 1.0));
        // TEMPERATURE 1.0 must cut cold biomes to under a quarter of vanilla's count. Warm biomes
        // must gain more than half of vanilla's cold count.
        assertTrue(count(vanilla, COLD) > 50 && count(warmer, COLD) < count(vanilla, COLD) / 4);
        assertTrue(count(warmer, WARM) > count(vanilla, WARM) + count(vanilla, COLD) / 2);
    }

    @Test
    void islandMapIsOceanFarOutsideAndLandNearItsCentre() {
        GenerationConfig islandMap = BuiltInPreset.ISLAND_MAP.config();
        PreviewSampler sampler = PreviewSampler.create(GENERATOR, REGISTRIES, islandMap, SEED);
        // The map is 6144 blocks wide.
        for (int[] far : new int[][] {{5000, 0}, {-4000, 4000}, {0, -9000}, {12000, 7000}}) {
            PreviewSampler.Column column = sampler.column(far[0], far[1]);
            assertTrue(column.height() < 63 && column.biome().contains("ocean"), column.toString());
        }
        long land = 0;
        // An 11 x 11 grid, 100 blocks apart, from -500 to 500. More than 60 of its 121 columns
        // must be land.
        for (int i = 0; i < 11 * 11; i++) {
            land += sampler.column((i / 11 - 5) * 100, (i % 11 - 5) * 100).height() > 63 ? 1 : 0;
        }
        assertTrue(land > 60, "land near the centre: " + land);
    }

    @Test
    void compilingTheOverworldAfterActivationAppliesTheHooks() {
        // Activation alone installs nothing. The hooks apply only when Compat.createRandomState
        // builds the state, which is then marked as overworld and carries the active state.
        WorldgenRuntime.activate(GenerationConfig.VANILLA.with(WorldgenSetting.OCEAN_AMOUNT, 0.5), SEED);
        assertFalse(WorldgenRuntime.overworldHooksApplied());
        RandomState randomState = Compat.createRandomState(GENERATOR.generatorSettings().value(), REGISTRIES, SEED);
        assertTrue(WorldgenRuntime.overworldHooksApplied());
        assertTrue(((RandomStateExtension) (Object) randomState).betterworldgen$isOverworld());
        assertEquals(WorldgenRuntime.active(), ((RandomStateExtension) (Object) randomState).betterworldgen$state());
    }

    @Test
    void previewMatchesTheGeneratorOfTheActiveWorld() {
        GenerationConfig config = BuiltInPreset.ISLAND_MAP.config()
            .with(WorldgenSetting.TEMPERATURE, 0.5)
            .with(WorldgenSetting.MOUNTAIN_HEIGHT, 1.6)
            .with(WorldgenSetting.RIVER_WIDTH, 3.0);
        WorldgenRuntime.activate(config, SEED);
        // This RandomState and its climate sampler are built while the config is active, so they
        // hold the reshaped generator that the preview is compared against.
        RandomState world = Compat.createRandomState(GENERATOR.generatorSettings().value(), REGISTRIES, SEED);
        Climate.Sampler climate = Compat.climateSampler(world);
        // As the server's self-test does, the preview is built and sampled with Vanilla active.
        WorldgenRuntime.activate(GenerationConfig.VANILLA, 0L);
        PreviewSampler preview = PreviewSampler.create(GENERATOR, REGISTRIES, config, SEED);
        PreviewSampler vanilla = PreviewSampler.create(GENERATOR, REGISTRIES, GenerationConfig.VANILLA, SEED);
        // Height accessor with minimum y -64 and a height of 384.
        LevelHeightAccessor level = LevelHeightAccessor.create(-64, 384);
        int changed = 0;
        for (int i = 0; i < 24 * 24; i++) {
            int x = (i / 24 - 12) * 300, z = (i % 24 - 12) * 300;
            // The biome is sampled at max(height, 63), so columns under water are sampled at 63.
            // Block positions convert to quart positions first.
            int height = GENERATOR.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, world);
            String biome = Compat.biomeName(Compat.biomeAt(GENERATOR.getBiomeSource(), QuartPos.fromBlock(x),
                QuartPos.fromBlock(Math.max(height, 63)), QuartPos.fromBlock(z), climate));
            PreviewSampler.Column column = preview.column(x, z);
            // The preview must give exactly the generator's height and biome.
            assertEquals(new PreviewSampler.Column(height, biome), column);
            // Counts columns where the config's preview differs from vanilla. More than 200 of the
            // 576 must differ, so the match above is not trivial.
            changed += column.equals(vanilla.column(x, z)) ? 0 : 1;
        }
        assertTrue(changed > 200, "columns the config changes: " + changed);
    }
}
