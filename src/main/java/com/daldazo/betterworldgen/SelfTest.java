/*
 * Runs a one-shot diagnostic on a started server and reports each result as a "BWG-SELFTEST
 * key=value" log line. runOnServer runs the steps in order. It logs the active configuration,
 * measures the world's own generator over a sample grid, compares the preview sampler against that
 * generator, times a few chunk loads, and finally measures each scenario in selftest.json with its
 * own preview sampler. World columns and preview columns both come through ColumnSource, so they
 * share the same measure and landmass code. The server is halted at the end whether or not a step
 * failed.
 */
package com.daldazo.betterworldgen;

import com.daldazo.betterworldgen.compat.Compat;
import com.daldazo.betterworldgen.worldgen.PreviewSampler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.MixinEnvironment;

/** Headless self-test that logs world generation measurements and then halts the server. */
public final class SelfTest {
  /**
   * Side length of the sample grid that measure walks, so each measurement reads 48 x 48 = 2304
   * columns.
   */
  private static final int GRID = 48;
  /**
   * Block distance between samples whenever spacing does not scale the grid to a designed world
   * size.
   */
  private static final int SPACING = 96;

  private SelfTest() {}

  static void runOnServer(final MinecraftServer server) {
    try {
      // A failure here or in any later step is caught as a Throwable below and logged as
      // result=failed, and the remaining steps are skipped.
      MixinEnvironment.getCurrentEnvironment().audit();
      log("mixins", "applied");

      final ServerLevel level = server.overworld();
      final ChunkGenerator generator = level.getChunkSource().getGenerator();
      final GenerationConfig config = WorldgenRuntime.active().config();
      log("config", config.summary());
      log("hooks", Boolean.toString(WorldgenRuntime.overworldHooksApplied()));

      final ColumnSource world = worldColumns(level, generator);
      log("world", measure(world, config));
      // Swaps the active runtime state for the duration of the check and restores it before
      // returning, so the steps below see the world's configuration again.
      checkPreviewMatchesWorld(server, generator, world, config);

      final BlockPos spawn = Compat.spawnPos(level);
      final int spawnFloor = generator.getBaseHeight(spawn.getX(), spawn.getZ(),
          Heightmap.Types.OCEAN_FLOOR_WG, level, level.getChunkSource().randomState());
      // A floor height of 62 or more is reported as land; measure uses 63 as its own land
      // threshold.
      log("spawn", spawn.getX() + "," + spawn.getZ() + " floor=" + spawnFloor
          + (spawnFloor >= 62 ? " land" : " water"));

      final long started = System.nanoTime();
      // Loads the 2 x 2 chunks at chunk coordinates 40..41 on both axes; the elapsed time divided
      // by 4 is the mean milliseconds per chunk.
      for (int x = 40; x < 42; x++) {
        for (int z = 40; z < 42; z++) {
          level.getChunk(x, z);
        }
      }
      log("chunk_ms", String.format(Locale.ROOT, "%.1f", (System.nanoTime() - started) / 1_000_000.0 / 4.0));

      runScenarios(server, level, generator);
      log("result", "ok");
    } catch (final Throwable throwable) {
      BetterWorldGeneration.LOGGER.error("BWG-SELFTEST result=failed", throwable);
    } finally {
      // Halts in every case, including after a failure, so a headless run always ends.
      server.halt(false);
    }
  }

  /** Runs the scenarios in selftest.json next to server.json when that file exists. */
  private static void runScenarios(final MinecraftServer server, final ServerLevel level,
                                   final ChunkGenerator generator) throws Exception {
    // The scenario file lives in the same directory as server.json.
    final Path scenarios = ServerSettings.file().resolveSibling("selftest.json");
    // A missing file or a generator that is not noise-based skips all scenarios without logging;
    // the pattern variable noise is what PreviewSampler.create receives.
    if (!Files.isRegularFile(scenarios) || !(generator instanceof NoiseBasedChunkGenerator noise)) {
      return;
    }
    final JsonArray list = JsonParser.parseString(Files.readString(scenarios, StandardCharsets.UTF_8))
        .getAsJsonArray();
    final long seed = Compat.seed(server);
    for (final JsonElement element : list) {
      final JsonObject entry = element.getAsJsonObject();
      final String name = entry.get("name").getAsString();
      // Each entry has the same shape as server.json plus a "name"; without a name, get returns
      // null and getAsString throws, which fails the whole self-test.
      final GenerationConfig scenario = ServerSettings.parse(entry);
      // The reported ms covers both building the sampler and measuring its 2304 columns.
      final long started = System.nanoTime();
      final PreviewSampler sampler = PreviewSampler.create(
          noise, server.registryAccess(), scenario, seed);
      final String measured = measure(sampler::column, scenario);
      log("scenario " + name, measured + String.format(
          Locale.ROOT, " ms=%d", (System.nanoTime() - started) / 1_000_000L));
    }
  }

  /** Reads the floor height and biome of block columns from the world's own generator. */
  private static ColumnSource worldColumns(final ServerLevel level, final ChunkGenerator generator) {
    // Captured once so every column uses the same random state and climate sampler as the server's
    // generator.
    final RandomState randomState = level.getChunkSource().randomState();
    final Climate.Sampler climate = Compat.climateSampler(randomState);
    return (x, z) -> {
      final int height = generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
      // The biome is sampled at the floor or at sea level, whichever is higher, so an underwater
      // column reports the biome at the sea surface; QuartPos converts block coordinates to the
      // 4-block resolution the biome source uses.
      final Holder<Biome> biome = Compat.biomeAt(generator.getBiomeSource(),
          QuartPos.fromBlock(x), QuartPos.fromBlock(Math.max(height, generator.getSeaLevel())),
          QuartPos.fromBlock(z), climate);
      return new PreviewSampler.Column(height, Compat.biomeName(biome));
    };
  }

  /**
   * Compares preview columns against the world's columns over a 24x24 grid and logs how many
   * heights and biomes differ. The preview columns are computed on a small worker pool.
   */
  private static void checkPreviewMatchesWorld(final MinecraftServer server,
                                               final ChunkGenerator generator,
                                               final ColumnSource world,
                                               final GenerationConfig config) throws Exception {
    final int spacing = spacing(config);
    final int grid = 24;
    // Preview columns are stored row by row at index i * grid + j, so the comparison loop can read
    // them back once the pool has finished.
    final PreviewSampler.Column[] sampled = new PreviewSampler.Column[grid * grid];
    // Sample the preview with the runtime reset to Vanilla, then restore the previous state.
    final WorldgenRuntime.State previous = WorldgenRuntime.active();
    // The seed 0 only affects the shared active state; the sampler below still receives the
    // world's seed from previous.
    WorldgenRuntime.activate(GenerationConfig.VANILLA, 0L);
    final ExecutorService pool = Executors.newFixedThreadPool(2);
    try {
      // The sampler is built on a pool thread and awaited with get, so any exception from create
      // comes back here wrapped in an ExecutionException.
      final PreviewSampler sampler = pool.submit(() -> PreviewSampler.create(
          generator, server.registryAccess(), config, previous.seed())).get();
      // When create returns null, the check logs unavailable and returns early; the finally block
      // still restores the runtime state.
      if (sampler == null) {
        log("preview_match", "unavailable");
        return;
      }
      final List<Future<?>> tasks = new ArrayList<>();
      // One task per row. Each task writes only its own row of slots, so no two tasks touch the
      // same array element.
      for (int i = 0; i < grid; i++) {
        final int index = i;
        tasks.add(pool.submit(() -> {
          for (int j = 0; j < grid; j++) {
            // Coordinates step by two spacings starting at -grid * spacing: with spacing 96, i = 0
            // gives -4608 and i = 23 gives 2112.
            sampled[index * grid + j] = sampler.column((index * 2 - grid) * spacing,
                (j * 2 - grid) * spacing);
          }
        }));
      }
      // Waiting on every future rethrows the first task failure and makes all writes to sampled
      // visible before the comparison reads them.
      for (final Future<?> task : tasks) {
        task.get();
      }
    } finally {
      pool.shutdown();
      // Restores the configuration and seed captured before sampling; activate clears the
      // hooks-applied flag, so the next line sets it again.
      WorldgenRuntime.activate(previous.config(), previous.seed());
      WorldgenRuntime.markOverworldHooksApplied();
    }
    int heightDifferences = 0;
    int biomeDifferences = 0;
    String first = "";
    for (int i = 0; i < grid; i++) {
      for (int j = 0; j < grid; j++) {
        // World columns are read here on the calling thread, after the previous state has been
        // restored, at the same coordinates as the preview.
        final int x = (i * 2 - grid) * spacing;
        final int z = (j * 2 - grid) * spacing;
        final PreviewSampler.Column generated = world.column(x, z);
        final PreviewSampler.Column shown = sampled[i * grid + j];
        final boolean heightDiffers = shown.height() != generated.height();
        final boolean biomeDiffers = !shown.biome().equals(generated.biome());
        heightDifferences += heightDiffers ? 1 : 0;
        biomeDifferences += biomeDiffers ? 1 : 0;
        // Only the first differing column, in row order, is detailed in the log line.
        if (first.isEmpty() && (heightDiffers || biomeDiffers)) {
          first = String.format(Locale.ROOT, " first=%d,%d preview=%d/%s world=%d/%s",
              x, z, shown.height(), shown.biome(), generated.height(), generated.biome());
        }
      }
    }
    log("preview_match", String.format(Locale.ROOT, "%s columns=%d height_mismatches=%d biome_mismatches=%d%s",
        heightDifferences == 0 && biomeDifferences == 0 ? "ok" : "MISMATCH",
        grid * grid, heightDifferences, biomeDifferences, first));
  }

  /**
   * For a designed world whose shape is not Endless, the 48 samples are stretched to 1.1 times
   * WORLD_SIZE: a size of 4000 gives ceil(4400 / 48) = 92. Every other configuration uses 96.
   */
  private static int spacing(final GenerationConfig config) {
    return config.isDesigned() && config.worldShape() != WorldgenSetting.SHAPE_ENDLESS
        ? (int) Math.ceil(config.get(WorldgenSetting.WORLD_SIZE) * 1.10 / GRID)
        : SPACING;
  }

  /**
   * Returns one line of statistics: land fraction, mean floor height, mountain share of land,
   * landmass count, the spacing used, and the four most common biomes.
   */
  private static String measure(final ColumnSource source, final GenerationConfig config) {
    final int spacing = spacing(config);
    final boolean[][] land = new boolean[GRID][GRID];
    int landCount = 0;
    int mountainCount = 0;
    double heightSum = 0;
    final Map<String, Integer> biomes = new HashMap<>();
    for (int gx = 0; gx < GRID; gx++) {
      for (int gz = 0; gz < GRID; gz++) {
        // Samples run from -24 to +23 spacings on each axis, centred on the origin.
        final PreviewSampler.Column column = source.column((gx - GRID / 2) * spacing,
            (gz - GRID / 2) * spacing);
        final int height = column.height();
        final String biome = column.biome();
        // River biomes count as land even below height 63, so a river channel does not split a
        // landmass in the count below.
        final boolean ground = height >= 63 || biome.contains("river");
        if (ground) {
          landCount++;
        }
        // Mountains are counted whether or not the column is ground, but the ratio below divides
        // by land cells. The divisor is at least 1, so a world without land does not divide by
        // zero.
        if (height >= 120) {
          mountainCount++;
        }
        land[gx][gz] = ground;
        heightSum += height;
        // Drops the namespace before the colon; a name without a colon gives indexOf -1 and is
        // kept whole.
        biomes.merge(biome.substring(biome.indexOf(':') + 1), 1, Integer::sum);
      }
    }
    final StringBuilder top = new StringBuilder();
    // Sorted by descending count, with ties in HashMap order; every entry ends with a comma,
    // including the last.
    biomes.entrySet().stream()
        .sorted((a, b) -> b.getValue() - a.getValue())
        .limit(4)
        .forEach(entry -> top.append(entry.getKey()).append(':').append(entry.getValue()).append(','));
    return String.format(Locale.ROOT,
        "land=%.3f mean=%.1f mountains=%.3f landmasses=%d grid=%d biomes=%s",
        landCount / (double) (GRID * GRID), heightSum / (GRID * GRID),
        mountainCount / (double) Math.max(1, landCount), landmasses(land, 4), spacing, top);
  }

  /**
   * Counts 4-connected groups of true cells that hold at least minimumCells cells, using a
   * breadth-first flood fill. The array is treated as square, with n taken from its outer length.
   */
  private static int landmasses(final boolean[][] land, final int minimumCells) {
    final int n = land.length;
    final boolean[][] visited = new boolean[n][n];
    int count = 0;
    final ArrayDeque<int[]> queue = new ArrayDeque<>();
    for (int x = 0; x < n; x++) {
      for (int z = 0; z < n; z++) {
        if (!land[x][z] || visited[x][z]) {
          continue;
        }
        int cells = 0;
        // Cells are marked visited when queued rather than when polled, so each cell enters the
        // queue at most once.
        visited[x][z] = true;
        queue.add(new int[] {x, z});
        while (!queue.isEmpty()) {
          final int[] current = queue.poll();
          cells++;
          for (final int[] next : new int[][] {
              {current[0] + 1, current[1]}, {current[0] - 1, current[1]},
              {current[0], current[1] + 1}, {current[0], current[1] - 1}}) {
            if (next[0] >= 0 && next[1] >= 0 && next[0] < n && next[1] < n
                && !visited[next[0]][next[1]] && land[next[0]][next[1]]) {
              visited[next[0]][next[1]] = true;
              queue.add(next);
            }
          }
        }
        // Groups smaller than minimumCells (4 when called from measure) are not counted.
        if (cells >= minimumCells) {
          count++;
        }
      }
    }
    return count;
  }

  private static void log(final String key, final String value) {
    BetterWorldGeneration.LOGGER.info("BWG-SELFTEST {}={}", key, value);
  }

  @FunctionalInterface
  private interface ColumnSource {
    PreviewSampler.Column column(int blockX, int blockZ);
  }
}
