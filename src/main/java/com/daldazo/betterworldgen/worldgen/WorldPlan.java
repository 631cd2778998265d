/*
 * Builds a fixed map of land, lakes, highlands and mountain ranges from the seeds, and turns it
 * into continentalness and erosion values that bend the vanilla inputs column by column. `of`
 * hands out one cached plan per world seed and config. The constructor either places every feature
 * at once for the bounded shapes, or leaves the work to `cell`, which builds one continent with
 * its islands per grid cell in the infinite shape. Both paths file their features into an `Index`
 * of 512-block buckets. `sample` folds the features near a column into a per-thread `Sample`
 * through `accumulate`, and the public methods map that sample to output values.
 */
package com.daldazo.betterworldgen.worldgen;

import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The land/ocean layout of a designed world.
 *
 * Vanilla's noise still supplies the *texture* everywhere, but the plan
 * supplies *structure*: continents surrounded by ocean, scattered islands,
 * inland lakes and highlands, and coherent mountain ranges.  The plan steers
 * vanilla through its own parameter axes (continentalness, erosion), so a
 * mountain range is a continuous polyline of uniform width with tapering
 * foothills.
 *
 * All geometry is seeded by {@code (worldSeed, layoutSeed)}: the same settings
 * and world always produce the same map.  Bounded shapes place everything up
 * front inside the world size; the infinite shape instead generates land on
 * demand, cell by cell, each cell a pure function of its own coordinates, so
 * revisiting an area regenerates the same coastline.
 */
public final class WorldPlan {
  /**
   * Plans shared by all callers, keyed by world seed and config, so every chunk of one world reads
   * the same plan instead of rebuilding it.
   */
  private static final Map<Key, WorldPlan> CACHE = new ConcurrentHashMap<>();

  private record Key(long worldSeed, GenerationConfig config) {}

  /** Per-thread memory of the last sampled point, so repeated queries of the
      same column do the land/mountain math once. */
  private static final ThreadLocal<Sample> LAST_SAMPLE =
      ThreadLocal.withInitial(Sample::new);

  /**
   * Mutable scratch result of one `sample` call. `land` is the strongest blob value and is
   * negative at sea; the other fields are blend weights in [0, 1].
   */
  static final class Sample {
    /**
     * The MIN_VALUE coordinates and the null plan mean the first query on a thread never matches a
     * remembered point.
     */
    int x = Integer.MIN_VALUE;
    int z = Integer.MIN_VALUE;
    WorldPlan plan;
    double land;
    double mountain;
    double foothill;
    double highland;
    double outside;
  }

  /** Null when designed terrain is off. */
  public static WorldPlan of(GenerationConfig config, long worldSeed) {
    // A null result is how callers learn designed terrain is off, so they must test for it.
    if (!config.isDesigned()) return null;
    // Once more than 16 plans are held, the whole cache is dropped rather than evicting one; later
    // calls rebuild the plans they need.
    if (CACHE.size() > 16) CACHE.clear();
    return CACHE.computeIfAbsent(new Key(worldSeed, config),
        key -> new WorldPlan(key.config(), key.worldSeed()));
  }

  private final GenerationConfig config;

  /**
   * 1 builds land per cell without limit. In continentalness, 2 fades back to vanilla beyond the
   * designed area and 3 turns it to open ocean. Any other value applies the plan with no edge
   * blend.
   */
  private final int shape;
  private final long seed;
  private final double halfSize;
  /**
   * Half-width of the band around the world edge over which `outside` ramps from 0 to 1.
   */
  private final double edgeMargin;
  private final double coastline;
  private final double foothills;
  /** The designed field: continents and islands, with their lakes, highlands
      and ranges.  Empty in the infinite shape, which builds its land per cell. */
  private final List<Blob> lands = new ArrayList<>();
  private final List<Blob> lakes = new ArrayList<>();
  private final List<Blob> highlands = new ArrayList<>();
  private final List<Range> ranges = new ArrayList<>();
  private final Index index;
  /** Infinite-shape grid: step between cell centers, and the cell cache. */
  private final double cellSize;
  private final Map<Long, Cell> cells = new ConcurrentHashMap<>();
  /** One cell of the infinite shape: a continent with its islands, indexed
      on their own so cells never read each other. */
  private record Cell(Index index) {}

  private static final int MAX_ISLANDS = 1500;
  private static final int MAX_CELL_ISLANDS = 150;
  private static final int MAX_LAKES = 200;
  private static final int MAX_HIGHLANDS = 60;

  WorldPlan(GenerationConfig config, long worldSeed) {
    this.config = config;
    shape = config.worldShape();
    // The world seed is xored with a fixed constant and mixed with the layout seed, so changing
    // either one reshuffles every feature.
    seed = mix(worldSeed ^ 0x5deece66dL, (long) config.get(WorldgenSetting.LAYOUT_SEED));
    halfSize = config.get(WorldgenSetting.WORLD_SIZE) / 2.0;
    // Example: a world size of 8192 gives halfSize 4096 and a margin of 491.52. Worlds narrower
    // than about 4267 use the 256 floor.
    edgeMargin = Math.max(256.0, halfSize * 0.12);
    coastline = config.get(WorldgenSetting.COASTLINE);
    foothills = config.get(WorldgenSetting.FOOTHILLS);
    double continentRadius = config.get(WorldgenSetting.CONTINENT_RADIUS);
    // One continent diameter plus the ocean gap; radius 1500 with gap 1000 gives 4000. It is
    // computed for every shape, but only the endless shape reads it.
    cellSize = 2.0 * continentRadius + config.get(WorldgenSetting.OCEAN_GAP);
    if (shape == WorldgenSetting.SHAPE_ENDLESS) {
      // Infinite shape: everything comes from cells on demand.
      index = null;
    } else {
      // Must run before the Index is built, because the Index reads the filled lists once to fill
      // its buckets.
      placeDesignedArea(config);
      index = new Index(lands, lakes, highlands, ranges);
    }
  }

  public int shape() {
    return shape;
  }

  public double halfSize() {
    return halfSize;
  }

  /** The designed land blobs: continents and islands. */
  List<Blob> lands() {
    // Returns the live list, not a copy.
    return lands;
  }

  /** The designed mountain ranges. */
  List<Range> ranges() {
    return ranges;
  }

  /** The designed inland lakes. */
  List<Blob> lakes() {
    return lakes;
  }

  /** Continentalness for a column, from the plan and the vanilla value there. */
  public double continentalness(int x, int z, double vanilla) {
    // Example: land 0.5 gives inland 1 - 0.5^2 = 0.75, so the value is -0.11 + 0.36 * 0.75 = 0.16.
    // The coast (land 0) sits at -0.11 and fully inland land at 0.25.
    Sample s = sample(x, z);
    double value;
    if (s.land >= 0.0) {
      // Ashore: rising quickly from the coast, leveling off fully inland.
      double inland = 1.0 - Math.pow(1.0 - Math.min(s.land, 1.0), 2.0);
      value = -0.11 + 0.36 * inland;
      // Full mountain weight lifts the value to at least 0.55; a weight of 0.5 goes halfway there.
      value = lerp(value, Math.max(value, 0.55), s.mountain);   // ranges rise real mountains
      value += 0.3 * s.highland;
    } else {
      // Open ocean: deepening away from the coast.
      value = -0.15 + 1.4 * s.land;
    }
    value += 0.08 * vanilla;  // a little of the original shape, for texture
    // Ignoring the vanilla term, ocean hits this floor once land drops below about -0.54. That
    // includes every column no blob reaches, where land stays -1.
    value = Math.max(DEEP_OCEAN, value);
    // `outside` is 0 deep inside the area, 0.5 on the edge and 1 a margin beyond it; the endless
    // shape leaves it at 0.
    return switch (shape) {
      // Beyond the designed area, fade back to vanilla.
      case WorldgenSetting.SHAPE_AREA -> lerp(value, vanilla, s.outside);
      // Beyond the designed area, open ocean.
      case WorldgenSetting.SHAPE_ISLAND_MAP -> lerp(value, DEEP_OCEAN, s.outside);
      default -> value;
    };
  }

  /** Lowest continentalness the plan produces. */
  static final double DEEP_OCEAN = -0.9;

  /** Erosion for a column: foothills, highlands and ranges pull the vanilla
      value down, the ranges proper all the way to -0.85. */
  public double erosion(int x, int z, double vanilla) {
    Sample s = sample(x, z);
    // Vanilla values below -0.2225 - 0.3 * foothills are raised to it; with the setting at 1 that
    // floor is -0.5225.
    double value = Math.max(vanilla, -0.2225 - 0.3 * foothills);
    // Foothills only pull downward, scaled by both the sampled weight and the setting, so a
    // setting of 0 disables them.
    value = lerp(value, Math.min(value, -0.45), s.foothill * foothills);
    value = lerp(value, Math.min(value, -0.3), s.highland);
    // Range cores override everything: mountain weight 1 gives exactly -0.85.
    value = lerp(value, -0.85, s.mountain);
    // Only the designed area fades erosion back to vanilla; the island map gets its ocean from
    // continentalness alone.
    return shape == WorldgenSetting.SHAPE_AREA ? lerp(value, vanilla, s.outside) : value;
  }

  /** The plan's values at a column; the last point is remembered per thread,
      since the same point is often queried several times in a row. */
  Sample sample(int x, int z) {
    // The returned Sample is overwritten by the next call on the same thread, so callers must read
    // its fields before sampling another point.
    Sample s = LAST_SAMPLE.get();
    // Plan identity is part of the check, so two plans queried on one thread never see each
    // other's values.
    if (s.x == x && s.z == z && s.plan == this) return s;
    s.x = x;
    s.z = z;
    s.plan = this;
    s.land = -1.0;
    s.mountain = 0.0;
    s.foothill = 0.0;
    s.highland = 0.0;
    s.outside = 0.0;
    if (shape == WorldgenSetting.SHAPE_ENDLESS) {
      // floor, not truncation, keeps negative columns in the right cell: x = -10 with cellSize
      // 4000 lands in cell -1.
      int cx = (int) Math.floor(x / cellSize);
      int cz = (int) Math.floor(z / cellSize);
      // All nine neighbors are read because a continent is jittered off its cell center and its
      // islands lie beyond its edge, so a neighbor's features can cover this column.
      for (int dx = -1; dx <= 1; dx++) {
        for (int dz = -1; dz <= 1; dz++) {
          Index.Bucket bucket = cell(cx + dx, cz + dz).index.bucket(x, z);
          if (bucket != null) accumulate(s, x, z, bucket.lands, bucket.lakes,
              bucket.highlands, bucket.ranges);
        }
      }
      // Faded once, after all nine cells, like the bounded shapes below.
      s.mountain *= smoothstep(0.0, 0.25, s.land);
      // The infinite shape has no edge, so `outside` stays 0.
      return s;
    }
    Index.Bucket bucket = index.bucket(x, z);
    if (bucket != null) accumulate(s, x, z, bucket.lands, bucket.lakes,
        bucket.highlands, bucket.ranges);
    // Mountain weight ramps in over the first 0.25 of land and fades to nothing at the shore; land
    // 0.125 halves it.
    s.mountain *= smoothstep(0.0, 0.25, s.land);
    // Chebyshev distance past the square edge, negative inside. Example: halfSize 4096 and x =
    // 5000 give 904.
    double edge = Math.max(Math.abs(x), Math.abs(z)) - halfSize;
    s.outside = smoothstep(-edgeMargin, edgeMargin, edge);
    return s;
  }

  private void accumulate(Sample s, int x, int z, List<Blob> lands,
      List<Blob> lakes, List<Blob> highlands, List<Range> ranges) {
    // Land takes the strongest overlapping blob, so overlapping islands and continents merge
    // instead of adding up.
    for (Blob b : lands) {
      s.land = Math.max(s.land, blobValue(b, x, z, coastline));
    }
    // Lakes cut into the merged land. A lake center (value 1) subtracts 1.6 and turns land 0.8
    // into -0.8; lake values below 0 subtract nothing.
    for (Blob b : lakes) {
      s.land -= 1.6 * Math.max(0.0, blobValue(b, x, z, 0.5));
    }
    for (Blob b : highlands) {
      s.highland = Math.max(s.highland, Math.max(0.0, blobValue(b, x, z, 0.7)));
    }
    // Ranges rise on land only, fading out toward the shore, and taper out
    // over a foothill margin of three widths beside their belt.
    if (s.land <= 0.0) return;
    for (Range r : ranges) {
      // Cheap bounding-box rejection before the per-segment distance work, using the same
      // three-width reach the Index uses when filing ranges.
      double reach = r.width * 3.0;
      if (x < r.minX - reach || x > r.maxX + reach
          || z < r.minZ - reach || z > r.maxZ + reach) continue;
      // fbm stays in [-1, 1], so the distance is stretched or shrunk by up to 25% and the belt
      // edges wander.
      double d = distanceToRange(r, x, z)
          * (1.0 + 0.25 * fbm(seed ^ 0x3c6ef372fe94f82bL, x, z, r.width * 1.5, 2));
      // Reversed edges make both weights fall with distance. Example with width 200 and d = 100:
      // mountain is smoothstep(200, 50, 100), about 0.74, and foothill is 1.
      s.mountain = Math.max(s.mountain, smoothstep(r.width, r.width * 0.25, d));
      s.foothill = Math.max(s.foothill, smoothstep(r.width * 3.0, r.width, d));
    }
  }

  /** An irregular blob's own coordinate: 1 at its center, 0 on its ragged
      edge, negative beyond.  fbm warps the domain and roughens the threshold.
      Beyond 1.8r it is simply -1. */
  private double blobValue(Blob b, int x, int z, double jitter) {
    double radius = b.radius;
    double dx = x - b.x, dz = z - b.z;
    double reach = radius * 1.8;
    // The early exit keeps the three fbm calls off most blob/point pairs.
    if (dx > reach || dx < -reach || dz > reach || dz < -reach) return -1.0;
    // Warp is 0.25r at jitter 0 and 0.45r at jitter 1. Coasts use the coastline setting as jitter,
    // while lakes use 0.5 and highlands 0.7.
    double warp = radius * (0.25 + 0.2 * jitter);
    double wx = dx + warp * fbm(b.noiseSeed, x, z, radius * 0.9, 3);
    // Each axis has its own seed, so points are displaced in two dimensions rather than along a
    // diagonal.
    double wz = dz + warp * fbm(b.noiseSeed ^ 0x632be59bd9b4e019L, x, z, radius * 0.9, 3);
    // With the noise at zero, dx = r/2 and dz = 0 give a distance of r/2 and a value of 0.5.
    double distance = Math.sqrt(wx * wx + wz * wz);
    // Jitter 0 makes rough exactly 1. The threshold noise is never finer than 48 blocks, so it
    // only shakes the edge.
    double rough = 1.0 + jitter * 0.35 * fbm(b.noiseSeed ^ 0x9e3779b97f4a7c15L, x, z,
        Math.max(48.0, radius * 0.18), 3);
    return 1.0 - distance / (radius * rough);
  }

  private static double distanceToRange(Range r, double x, double z) {
    double best = Double.MAX_VALUE;
    // Each segment projects the point onto its line, with t clamped to [0, 1] so the nearest point
    // stays on the segment. Squared distances are compared and one root is taken at the end.
    for (int i = 0; i + 1 < r.xs.length; i++) {
      double ax = r.xs[i], az = r.zs[i], bx = r.xs[i + 1], bz = r.zs[i + 1];
      double vx = bx - ax, vz = bz - az;
      double len2 = vx * vx + vz * vz;
      // A zero-length segment is measured from its start point instead of dividing by zero.
      double t = len2 == 0.0 ? 0.0
          : Math.max(0.0, Math.min(1.0, ((x - ax) * vx + (z - az) * vz) / len2));
      // Example: segment (0,0)-(10,0) and point (5,3) give t = 0.5, nearest point (5,0) and
      // distance 3.
      double px = ax + t * vx - x, pz = az + t * vz - z;
      best = Math.min(best, px * px + pz * pz);
    }
    return Math.sqrt(best);
  }

  private void placeDesignedArea(GenerationConfig config) {
    // Every feature draws from this one stream in a fixed order: continents, then each continent's
    // decorations, then islands. Changing the order or adding a draw changes the map for the same
    // seeds.
    Rng rng = new Rng(seed);
    double continentRadius = config.get(WorldgenSetting.CONTINENT_RADIUS);
    int count = (int) Math.round(config.get(WorldgenSetting.CONTINENT_COUNT));

    // Continents: best of 40 candidates each, kept clear of each other and
    // inside the world edge; the first one goes nearest the origin.
    List<Blob> continents = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      double radius = continentRadius * rng.range(0.75, 1.25);
      // Centers stay within halfSize - 0.7 * radius on each axis, so up to 30% of a radius may
      // cross the edge. A span of 0 pins the center at the origin.
      double span = Math.max(0.0, halfSize - radius * 0.7);
      double bestX = 0, bestZ = 0, bestScore = -1.0;
      for (int attempt = 0; attempt < 40; attempt++) {
        double cx = rng.range(-span, span);
        double cz = rng.range(-span, span);
        double score = Double.MAX_VALUE;
        for (Blob other : continents) {
          double gap = Math.hypot(cx - other.x, cz - other.z) - other.radius;
          // The score is edge-to-edge clearance from the nearest existing continent (center
          // distance minus both radii); more clearance wins.
          score = Math.min(score, gap - radius);
        }
        if (continents.isEmpty()) score = -Math.hypot(cx, cz); // the first goes near spawn
        // Attempt 0 always becomes the initial best, so a candidate is kept even if every score is
        // below -1.
        if (score > bestScore || attempt == 0) {
          bestScore = score;
          bestX = cx;
          bestZ = cz;
        }
      }
      continents.add(new Blob(bestX, bestZ, radius, rng.next()));
    }
    lands.addAll(continents);

    // Interior: lakes, highlands, and mountain ranges spread over each continent.
    for (Blob continent : continents) {
      // Continents are drawn before any decoration, so their positions don't depend on the lake,
      // highland or range settings.
      decorateContinent(continent, rng, config, lakes, highlands, ranges);
    }

    // Scattered islands in the ocean: 30 per unit of the setting on an
    // 8192-wide world, scaling with the world's area.  Each island gets up to
    // 20 tries to find a spot clear of the continents.
    double areaFactor = Math.pow((halfSize * 2) / 8192.0, 2.0);
    int islandCount = Math.min(MAX_ISLANDS, (int) Math.round(
        config.get(WorldgenSetting.ISLANDS) * 30.0 * areaFactor));
    for (int i = 0; i < islandCount; i++) {
      double radius = rng.range(60.0, 120.0 + continentRadius * 0.15);
      for (int attempt = 0; attempt < 20; attempt++) {
        double x = rng.range(-halfSize + radius, halfSize - radius);
        double z = rng.range(-halfSize + radius, halfSize - radius);
        // Keep clear of continents (a little margin for their fbm edge).
        if (continentLand(x, z, continents) < -0.15) {
          lands.add(new Blob(x, z, radius, rng.next()));
          // An island that fails all 20 tries is dropped, so fewer than islandCount may be placed.
          break;
        }
      }
    }
  }

  /** Best land membership across the world's continents at a point. */
  private double continentLand(double x, double z, List<Blob> continents) {
    double best = -1.0;
    for (Blob c : continents) best = Math.max(best, blobValue(c, (int) x, (int) z, coastline));
    return best;
  }

  /** Decorations for one continent — lakes, highlands, ranges — from the rng
      stream, so the same continent always gets the same furnishings. */
  private void decorateContinent(Blob continent, Rng rng,
      GenerationConfig config, List<Blob> lakes, List<Blob> highlands, List<Range> ranges) {
    double r = continent.radius;

    // Lakes: the count grows with the square of the continent's radius.
    double lakeKnob = config.get(WorldgenSetting.LAKES);
    // Example: LAKES = 2 gives 2 * (1 + 5) = 12 lakes on a 1500-radius continent, and round(4.5) =
    // 5 on a 750-radius one.
    int lakeCount = Math.min(MAX_LAKES,
        (int) Math.round(lakeKnob * (1.0 + 5.0 * Math.pow(r / 1500.0, 2.0))));
    for (int i = 0; i < lakeCount; i++) {
      double angle = rng.range(0, Math.TAU);
      // Lakes sit between 0.1r and 0.6r from the center, well inside the coast.
      double dist = r * rng.range(0.1, 0.6);
      double radius = rng.range(40.0, 60.0 + r * 0.08);
      lakes.add(new Blob(continent.x + Math.cos(angle) * dist, continent.z + Math.sin(angle) * dist,
          radius, rng.next()));
    }

    // Highlands: raised plateaus.
    int highlandCount = Math.min(MAX_HIGHLANDS,
        (int) Math.round(
        config.get(WorldgenSetting.HIGHLANDS) * 3.0 * Math.max(0.5, r / 1500.0)));
    // Example: HIGHLANDS = 1 gives 3 on a 1500-radius continent; below radius 750 the 0.5 floor
    // keeps it at round(1.5) = 2.
    for (int i = 0; i < highlandCount; i++) {
      double angle = rng.range(0, Math.TAU);
      double dist = r * rng.range(0.0, 0.55);
      double radius = r * rng.range(0.15, 0.30);
      highlands.add(new Blob(continent.x + Math.cos(angle) * dist, continent.z + Math.sin(angle) * dist,
          radius, rng.next()));
    }

    // Mountain ranges: random-walk polylines of five segments with uniform width.
    int rangeCount = (int) Math.round(config.get(WorldgenSetting.MOUNTAIN_RANGES));
    double lengthKnob = config.get(WorldgenSetting.RANGE_LENGTH);
    double widthKnob = config.get(WorldgenSetting.RANGE_WIDTH);
    // The count is per continent and, unlike lakes and highlands, has no cap.
    for (int i = 0; i < rangeCount; i++) {
      double length = Math.min(lengthKnob * rng.range(0.7, 1.3), r * 1.6);
      int segments = 5;
      double[] xs = new double[segments + 1];
      double[] zs = new double[segments + 1];
      double heading = rng.range(0, Math.TAU);
      double offset = r * rng.range(0.0, 0.45);
      double offsetAngle = rng.range(0, Math.TAU);
      // The start is half a length behind an offset point along the first heading, so an unbent
      // chain is centered on that point.
      xs[0] = continent.x + Math.cos(offsetAngle) * offset - Math.cos(heading) * length / 2.0;
      zs[0] = continent.z + Math.sin(offsetAngle) * offset - Math.sin(heading) * length / 2.0;
      for (int s = 1; s <= segments; s++) {
        // Each segment turns up to 0.45 radians either way from the last.
        heading += rng.range(-0.45, 0.45);
        xs[s] = xs[s - 1] + Math.cos(heading) * length / segments;
        zs[s] = zs[s - 1] + Math.sin(heading) * length / segments;
        // Keep the chain on the continent — pull back toward the center.
        double fromCenter = Math.hypot(xs[s] - continent.x, zs[s] - continent.z);
        if (fromCenter > r * 0.8) {
          // Moves the point straight toward the center onto the 0.8r circle: with r = 1000 and a
          // point 1000 out, pull is 0.2 and it ends 800 out. The next segment starts from the
          // moved point.
          double pull = (fromCenter - r * 0.8) / fromCenter;
          xs[s] -= (xs[s] - continent.x) * pull;
          zs[s] -= (zs[s] - continent.z) * pull;
        }
      }
      double width = widthKnob * rng.range(0.8, 1.2);
      // The vertex bounding box, without width, is stored for the reach tests in accumulate and
      // the Index.
      double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
      for (int s = 0; s <= segments; s++) {
        minX = Math.min(minX, xs[s]);
        maxX = Math.max(maxX, xs[s]);
        minZ = Math.min(minZ, zs[s]);
        maxZ = Math.max(maxZ, zs[s]);
      }
      ranges.add(new Range(xs, zs, width, minX, minZ, maxX, maxZ));
    }
  }

  /** A cell of the infinite shape: one jittered continent with its
      furnishings and a ring of islands around it.  Seeded by the plan seed
      and the cell coordinates alone. */
  private Cell cell(int cx, int cz) {
    // cx fills the high 32 bits and cz the low 32; the mask stops a negative cz from
    // sign-extending over cx.
    long key = ((long) cx << 32) ^ (cz & 0xffffffffL);
    Cell cell = cells.get(key);
    if (cell != null) return cell;
    // Clearing does not change output, since every cell is rebuilt from the seed and its
    // coordinates alone.
    if (cells.size() > 4096) cells.clear();  // endless exploration: stay bounded

    // The cell seed depends only on the plan seed, cx and cz, so a cell's contents never depend on
    // which cells were built before it.
    Rng rng = new Rng(mix(mix(seed, cx), cz));
    double continentRadius = config.get(WorldgenSetting.CONTINENT_RADIUS);
    double ocean = config.get(WorldgenSetting.OCEAN_GAP);
    // Centers move up to 40% of the ocean gap either way on each axis.
    double jitter = ocean * 0.4;
    double centerX = (cx + 0.5) * cellSize + rng.range(-jitter, jitter);
    double centerZ = (cz + 0.5) * cellSize + rng.range(-jitter, jitter);

    // The cell's own furnishings.
    List<Blob> blobs = new ArrayList<>();
    List<Blob> cellLakes = new ArrayList<>();
    List<Blob> cellHighlands = new ArrayList<>();
    List<Range> cellRanges = new ArrayList<>();

    // The cell's central continent.
    Blob continent = new Blob(centerX, centerZ, continentRadius * rng.range(0.75, 1.25), rng.next());
    blobs.add(continent);
    decorateContinent(continent, rng, config, cellLakes, cellHighlands, cellRanges);

    // Islands in the surrounding ocean, at random angles beyond the
    // continent's edge; the count scales with the cell's area.
    int islandCount = Math.min(MAX_CELL_ISLANDS, (int) Math.round(
        config.get(WorldgenSetting.ISLANDS) * 6.0 * Math.pow(cellSize / 4000.0, 2.0)));
    // Example: cellSize 4000 and ISLANDS = 1 give 6 islands per cell.
    for (int i = 0; i < islandCount; i++) {
      double radius = rng.range(60.0, 120.0 + continentRadius * 0.15);
      double theta = rng.range(0, Math.TAU);
      // Islands start 1.35 continent radii plus their own radius out, then move up to half the gap
      // less their radius further. The max(1, ...) keeps that range valid for islands wider than
      // half the gap.
      double dist = continent.radius * 1.35 + radius + rng.range(0.0, Math.max(1.0, ocean * 0.5 - radius));
      blobs.add(new Blob(centerX + Math.cos(theta) * dist, centerZ + Math.sin(theta) * dist,
          radius, rng.next()));
    }

    cell = new Cell(new Index(blobs, cellLakes, cellHighlands, cellRanges));
    // Threads that build the same key at once produce equal cells, so whichever put lands last
    // gives the same result.
    cells.put(key, cell);
    return cell;
  }

  /** Spatial buckets over the feature lists: every query only walks the few
      features that can reach it, so big worlds stay as cheap as small ones.
      Buckets are only created where some feature reaches. */
  private static final class Index {
    static final class Bucket {
      final List<Blob> lands = new ArrayList<>();
      final List<Blob> lakes = new ArrayList<>();
      final List<Blob> highlands = new ArrayList<>();
      final List<Range> ranges = new ArrayList<>();
    }
    /**
     * Bucket edge in blocks. A feature is filed in every bucket its reach box touches, so a query
     * reads exactly one bucket.
     */
    private static final double BUCKET = 512.0;
    private final int minX, minZ, sizeX, sizeZ;
    private final Bucket[] buckets;

    Index(List<Blob> lands, List<Blob> lakes, List<Blob> highlands, List<Range> ranges) {
      double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
      for (var blobs : List.of(lands, lakes, highlands)) {
        for (Blob b : blobs) {
          double reach = b.radius * 1.8;
          minX = Math.min(minX, b.x - reach);
          minZ = Math.min(minZ, b.z - reach);
          maxX = Math.max(maxX, b.x + reach);
          maxZ = Math.max(maxZ, b.z + reach);
        }
      }
      for (Range r : ranges) {
        double reach = r.width * 3.0;
        minX = Math.min(minX, r.minX - reach);
        minZ = Math.min(minZ, r.minZ - reach);
        maxX = Math.max(maxX, r.maxX + reach);
        maxZ = Math.max(maxZ, r.maxZ + reach);
      }
      // With no features the bounds stay inverted. The minimum is then zeroed and the maximum set
      // to 1, giving a one-bucket grid with nothing in it.
      if (minX > maxX) { minX = minZ = 0.0; maxX = maxZ = 1.0; }
      this.minX = cellOf(minX);
      this.minZ = cellOf(minZ);
      // Example: bounds from -1000 to 1000 span buckets -2 to 1, so sizeX is 4.
      sizeX = cellOf(maxX) - this.minX + 1;
      sizeZ = cellOf(maxZ) - this.minZ + 1;
      // Flat array in x-major order (ix * sizeZ + iz); buckets no feature reaches stay null.
      buckets = new Bucket[sizeX * sizeZ];
      for (Blob b : lands) {
        add(b.x, b.z, b.radius * 1.8, bucket -> bucket.lands.add(b));
      }
      for (Blob b : lakes) {
        add(b.x, b.z, b.radius * 1.8, bucket -> bucket.lakes.add(b));
      }
      for (Blob b : highlands) {
        add(b.x, b.z, b.radius * 1.8, bucket -> bucket.highlands.add(b));
      }
      for (Range r : ranges) {
        double reach = r.width * 3.0;
        addBox(r.minX - reach, r.minZ - reach, r.maxX + reach, r.maxZ + reach,
            bucket -> bucket.ranges.add(r));
      }
    }

    private void add(double x, double z, double reach, Consumer<Bucket> sink) {
      addBox(x - reach, z - reach, x + reach, z + reach, sink);
    }

    private void addBox(double minX, double minZ, double maxX, double maxZ,
        Consumer<Bucket> sink) {
      for (int bx = cellOf(minX); bx <= cellOf(maxX); bx++) {
        for (int bz = cellOf(minZ); bz <= cellOf(maxZ); bz++) {
          int ix = bx - this.minX, iz = bz - this.minZ;
          if (ix < 0 || iz < 0 || ix >= sizeX || iz >= sizeZ) continue;
          int at = ix * sizeZ + iz;
          if (buckets[at] == null) buckets[at] = new Bucket();
          sink.accept(buckets[at]);
        }
      }
    }

    private static int cellOf(double coord) {
      return (int) Math.floor(coord / BUCKET);
    }

    Bucket bucket(int x, int z) {
      int bx = cellOf(x) - minX, bz = cellOf(z) - minZ;
      // Columns off the grid, like unfilled buckets, yield null, which `sample` treats as no
      // features.
      if (bx < 0 || bz < 0 || bx >= sizeX || bz >= sizeZ) return null;
      return buckets[bx * sizeZ + bz];
    }
  }

  // ---- plan shapes ----

  record Blob(double x, double z, double radius, long noiseSeed) {}

  /**
   * xs and zs are the polyline vertices in order; the min/max fields are their bounding box
   * without the width.
   */
  record Range(double[] xs, double[] zs, double width, double minX, double minZ, double maxX, double maxZ) {}

  // ---- deterministic randomness ----

  private static final class Rng {
    private long state;

    Rng(long seed) {
      state = seed;
    }

    long next() {
      // Each call advances the state by one fixed step and returns a scrambled copy of it, so
      // every draw, including `range`, consumes exactly one step.
      long z = state += 0x9e3779b97f4a7c15L;
      z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
      z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
      return z ^ (z >>> 31);
    }

    double range(double min, double max) {
      // The top 53 bits scaled by 2^-53 give a fraction in [0, 1), so results lie in [min, max).
      return min + (max - min) * ((next() >>> 11) * 0x1.0p-53);
    }
  }

  static long mix(long a, long b) {
    // Folds two longs into one hashed long; used for the plan seed and the per-cell seeds.
    long h = a * 0x9e3779b97f4a7c15L + b;
    h = (h ^ (h >>> 32)) * 0xd6e8feb86659fd93L;
    return h ^ (h >>> 32);
  }

  // ---- smooth seeded noise (value noise, fractal) ----

  static double fbm(long seed, double x, double z, double scale, int octaves) {
    // Each octave halves both amplitude and scale, and dividing by the summed amplitudes keeps the
    // result in [-1, 1]. Three octaves weigh 1, 0.5 and 0.25 over a total of 1.75.
    double sum = 0, amplitude = 1, normalizer = 0;
    for (int o = 0; o < octaves; o++) {
      sum += valueNoise(seed + o * 0x632be59bd9b4e019L, x / scale, z / scale) * amplitude;
      normalizer += amplitude;
      amplitude *= 0.5;
      scale *= 0.5;
    }
    return sum / normalizer;
  }

  private static double valueNoise(long seed, double x, double z) {
    // Four corner hashes are blended with fade weights, so the noise is continuous and equals the
    // corner hash at lattice points.
    int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
    double tx = fade(x - x0), tz = fade(z - z0);
    double a = lerp(hash(seed, x0, z0), hash(seed, x0 + 1, z0), tx);
    double b = lerp(hash(seed, x0, z0 + 1), hash(seed, x0 + 1, z0 + 1), tx);
    return lerp(a, b, tz);
  }

  private static double hash(long seed, int x, int z) {
    long h = seed ^ (x * 0x632be59bd9b4e019L) ^ (z * -4126379630918251389L);
    h = (h ^ (h >>> 27)) * 4357703544722667091L;
    h = (h ^ (h >>> 33)) * 2047365380309298741L;
    h ^= h >>> 27;
    return ((h >>> 11) * 0x1.0p-53) * 2.0 - 1.0; // [-1, 1]
  }

  private static double fade(double t) {
    // 6t^5 - 15t^4 + 10t^3 runs from 0 to 1 with zero slope and curvature at both ends, so lattice
    // seams don't show.
    return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
  }

  static double lerp(double a, double b, double t) {
    return a + (b - a) * t;
  }

  static double smoothstep(double edge0, double edge1, double value) {
    // Swapped edges (edge0 > edge1) give a curve falling from 1 to 0, as the mountain and foothill
    // weights use. Example: smoothstep(0, 0.25, 0.125) = 0.5.
    double t = (value - edge0) / (edge1 - edge0);
    t = Math.max(0.0, Math.min(1.0, t));
    return t * t * (3.0 - 2.0 * t);
  }
}
