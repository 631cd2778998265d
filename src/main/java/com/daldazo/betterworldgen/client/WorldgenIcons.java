/*
 * Produces 16×16 ARGB pixel icons as 256-int arrays in row-major order, where a pixel sits at
 * index y*16+x. There are four kinds: setting previews, world-shape thumbnails, category badges
 * and action-button glyphs. Each public entry point looks in its own cache and only draws on a
 * miss. Drawing creates a fresh Pix canvas, paints fills, blobs, lines and side-view height
 * profiles onto it through Pix's bounds-checked primitives, and returns the canvas's backing
 * array. Setting previews first turn the raw value into a 0..1 slider position with level(), so
 * the artwork can scale from minimum through vanilla to maximum. Callers receive the cached array
 * itself, so writing into a returned icon changes every later lookup of it.
 */
package com.daldazo.betterworldgen.client;

import com.daldazo.betterworldgen.WorldgenSetting;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Procedurally drawn 16x16 ARGB icons for world generation settings, setting categories and
 * action buttons. Setting previews change with the value: top-down maps for layout settings,
 * side views of the ground for terrain settings, small scenes for climate settings.
 */
final class WorldgenIcons {

    /**
     * Edge length in pixels; every canvas holds SIZE*SIZE ints and all loops and bounds checks use
     * this value.
     */
    static final int SIZE = 16;

    /**
     * Fully transparent black; Pix.outline and Pix.opaque treat exactly this value as empty, so
     * any pixel with a different value counts as painted.
     */
    private static final int CLEAR = 0x00000000;

    // Dark outline drawn around the category and action icons.
    private static final int OUTLINE = 0xFF1B1B1B;

    /**
     * Opaque palette shared by all the drawings; every value has alpha 0xFF, so only CLEAR pixels
     * stay see-through.
     */
    private static final int SKY        = 0xFF9CCBFF;
    private static final int SKY_COLD   = 0xFFCADCF0;
    private static final int SKY_HOT    = 0xFFF5DCA6;
    private static final int SKY_RAIN   = 0xFF9AAABB;
    private static final int GRASS      = 0xFF5DA03A;
    private static final int FOREST     = 0xFF3B7A2C;
    private static final int JUNGLE     = 0xFF2C8A28;
    private static final int DIRT       = 0xFF7A5232;
    private static final int STONE      = 0xFF8E8E8E;
    private static final int STONE_DARK = 0xFF6A6A6A;
    private static final int SNOW       = 0xFFF4F8FF;
    private static final int SAND       = 0xFFE3D59A;
    private static final int SAND_DARK  = 0xFFC9B46E;
    private static final int SAVANNA    = 0xFFB9AE55;
    private static final int WATER          = 0xFF3B72D9;
    private static final int WATER_LIGHT    = 0xFF6496EC; // shoreline shimmer
    private static final int DEEP           = 0xFF22468F; // deep ocean
    private static final int OCEAN          = 0xFF2C5DB8;
    private static final int OCEAN_DIM      = 0xFF22406E;
    private static final int LAND           = 0xFF63A846;
    private static final int LAND_DIM       = 0xFF3F6234;
    private static final int TRUNK    = 0xFF6B4423;
    private static final int LEAVES   = 0xFF3F8F2F;
    private static final int SPRUCE   = 0xFF2F5D3A;
    private static final int CACTUS   = 0xFF4E9A3A;
    private static final int SUN      = 0xFFFFD84A;
    private static final int CLOUD    = 0xFFF2F2F2;
    private static final int CLOUD_DARK = 0xFFC9CED6;
    private static final int RAIN     = 0xFF3F6FD8;
    private static final int BORDER   = 0xFFFFFFFF;

    /**
     * Holds only static helpers and caches, so it is never instantiated.
     */
    private WorldgenIcons() {
    }

    /** Icons for the screen's action buttons. */
    enum Action {
        /**
         * Each constant is drawn by its own case in drawAction; a new constant with no case gets
         * an empty canvas.
         */
        DONE, RESET, RANDOMIZE, PRESETS, BUILT_IN
    }

    // Fixed per-column height values for the side-view previews, one value per x column.
    private static final double[] ROUGH = {
            0.0, 1.5, -0.6, 2.1, 0.4, -1.6, 1.1, 2.2,
            -0.9, 0.3, 1.8, -1.3, 0.6, 2.0, -0.4, 1.0};
    /**
     * Per-column peak heights for the sharp end of the EROSION preview; four is added to each
     * before it is blended toward the eroded profile.
     */
    private static final double[] JAGGED =
            {3, 6, 9, 6, 4, 8, 10, 7, 4, 7, 9, 5, 3, 5, 8, 4};
    /**
     * Per-column spike heights added on top of 8.5 inside the PEAKS band.
     */
    private static final double[] SPIKES =
            {1, 4, 2, 5, 3, 0, 4, 5, 1, 3, 5, 2, 4, 1, 3, 0};
    /**
     * Island pixels in the order they appear; ISLANDS shows the first round(t*10) of them, so the
     * order fixes which islands show first.
     */
    private static final int[][] ISLAND_SPOTS = {{2, 2}, {13, 2}, {14, 9}, {3, 13},
            {11, 14}, {7, 1}, {1, 7}, {14, 13}, {8, 14}, {13, 6}};
    /**
     * Top-left corners of the lake rectangles, taken in order as the LAKES slider rises.
     */
    private static final int[][] LAKE_SPOTS = {{4, 5}, {10, 4}, {7, 8}, {3, 9},
            {11, 10}, {7, 12}, {12, 7}, {6, 2}};
    /**
     * Single forest pixels scattered over land previews by trees().
     */
    private static final int[][] TREE_SPOTS = {{2, 3}, {12, 2}, {5, 12}, {13, 11}, {9, 6}, {3, 8}};

    /**
     * Setting previews keyed by the packed ordinal/value long built in setting(); bounded by
     * clearing everything once it passes 2048 entries.
     */
    private static final Map<Long, int[]> SETTING_CACHE = new HashMap<>();
    /**
     * Category and action icons never depend on a value, so each is drawn once and kept for the
     * life of the class.
     */
    private static final Map<WorldgenSetting.Category, int[]> CATEGORY_CACHE = new EnumMap<>(WorldgenSetting.Category.class);
    private static final Map<Action, int[]> ACTION_CACHE = new EnumMap<>(Action.class);
    /**
     * One slot per world shape 0..3, filled lazily by shape().
     */
    private static final int[][] SHAPE_CACHE = new int[4][];

    /** Preview for a setting at a value; cached on a quantized key because sliders are live. */
    static int[] setting(WorldgenSetting setting, double value) {
        // Quantize to two decimal places for the key only: slider values carry float fuzz that
        // would otherwise defeat the cache.
        long key = setting.ordinal() * 100_000_000L + Math.round(value * 100.0) + 10_000_000L;
        int[] cached = SETTING_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        // The whole cache is dropped instead of evicting single entries. This happens before the
        // insert, so the map holds at most 2049 entries.
        if (SETTING_CACHE.size() > 2048) {
            SETTING_CACHE.clear();
        }
        int[] icon = drawSetting(setting, value);
        SETTING_CACHE.put(key, icon);
        return icon;
    }

    /**
     * Shape numbers outside 0..3 are clamped to the nearest end, so -5 shares icon 0 and 9 shares
     * icon 3.
     */
    static int[] shape(int shape) {
        int index = Math.max(0, Math.min(SHAPE_CACHE.length - 1, shape));
        if (SHAPE_CACHE[index] == null) {
            Pix g = new Pix();
            drawShape(g, index);
            SHAPE_CACHE[index] = g.p;
        }
        return SHAPE_CACHE[index];
    }

    static int[] category(WorldgenSetting.Category category) {
        // computeIfAbsent draws each category at most once, using drawCategory as the factory.
        return CATEGORY_CACHE.computeIfAbsent(category, WorldgenIcons::drawCategory);
    }

    static int[] action(Action action) {
        return ACTION_CACHE.computeIfAbsent(action, WorldgenIcons::drawAction);
    }

    /**
     * Keyed by array identity, not contents. A cached icon returned again from the caches above
     * hits this map, but an equal copy made elsewhere gets its own entry.
     */
    private static final Map<int[], int[]> DIMMED_CACHE = new IdentityHashMap<>();

    /**
     * A darker, greyer copy of {@code icon}, cached per source array.
     */
    static int[] dimmed(int[] icon) {
        int[] cached = DIMMED_CACHE.get(icon);
        if (cached != null) {
            return cached;
        }
        // Same bounded-growth scheme as SETTING_CACHE: clear everything once the map passes 256
        // entries.
        if (DIMMED_CACHE.size() > 256) {
            DIMMED_CACHE.clear();
        }
        // A new array starts all zero, so skipped transparent pixels end up as CLEAR in the copy.
        int[] out = new int[icon.length];
        for (int i = 0; i < icon.length; i++) {
            int argb = icon[i];
            int a = argb >>> 24;
            // Only alpha 0 is skipped; any other alpha, even partial, is written back as fully
            // opaque.
            if (a == 0) {
                continue; // transparent: keep as-is
            }
            // Darken and pull toward grey: a floor plus a third of each channel.
            int r = ((argb >> 16) & 0xFF) / 3 + 40;
            int g = ((argb >>  8) & 0xFF) / 3 + 40;
            int b = ( argb        & 0xFF) / 3 + 40;
            out[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        DIMMED_CACHE.put(icon, out);
        return out;
    }

    // --- slider position: 0..0.5 from min to vanilla, 0.5..1 from vanilla to max ---
    // --- (block distances are compared on a log scale) ---

    static double level(WorldgenSetting setting, double value) {
        // Maps value to a 0..1 position where min→0, vanilla→0.5 and max→1, each half linear on
        // its own. Example: min 0, vanilla 1, max 3, value 2 gives 0.5+0.5*(2-1)/(3-1)=0.75.
        double min = setting.min(), max = setting.max(), mid = setting.vanilla();
        boolean log = setting.format() == WorldgenSetting.Format.BLOCKS;
        // BLOCKS settings compare logarithms, so doubling a distance always moves the same amount.
        // The value is clamped to at least 1 first so log never sees zero or a negative; min, max
        // and vanilla are not clamped.
        if (log) {
            min = Math.log(min);
            max = Math.log(max);
            mid = Math.log(mid);
            value = Math.log(Math.max(1.0, value));
        }
        double t;
        if (value <= mid) {
            // When min equals vanilla, the lower half has no width and the result is fixed at 0.5
            // instead of dividing by zero.
            t = (mid - min) < 1e-9 ? 0.5 : 0.5 * (value - min) / (mid - min);
        } else {
            t = (max - mid) < 1e-9 ? 0.5 : 0.5 + 0.5 * (value - mid) / (max - mid);
        }
        // Values outside min..max would give positions beyond 0..1; the clamp keeps every
        // preview's scaling inside its intended range.
        return Math.max(0, Math.min(1, t));
    }

    // --- per-setting previews ----------------------------------------------

    private static int[] drawSetting(WorldgenSetting setting, double value) {
        // Most cases scale their art by the normalized position t. The counted settings
        // (WORLD_SHAPE, CONTINENT_COUNT, MOUNTAIN_RANGES) read the raw value, because the picture
        // shows that literal count.
        double t = level(setting, value);
        Pix g = new Pix();
        switch (setting) {
            // The raw value picks the shape number; it is drawn directly, not through shape(), so
            // it does not fill SHAPE_CACHE.
            case WORLD_SHAPE -> drawShape(g, (int) Math.round(value));
            case WORLD_SIZE -> {
                // A land patch inside a frame over the ocean: the frame's width is the size slider.
                g.fill(OCEAN);
                // The half-width runs 2..7. At t=0.5, round(4.5)=5, so the frame spans pixels
                // 2..13.
                int half = (int) Math.round(2 + t * 5);
                g.blob(8, 8, half * 0.8, 0.5, 2, LAND);
                g.frame(8 - half - 1, 8 - half - 1, 8 + half, 8 + half, BORDER);
            }
            case CONTINENT_COUNT -> {
                // One blob per continent; the blobs shrink as their number grows.
                g.fill(OCEAN);
                int n = (int) Math.max(0, Math.min(12, Math.round(value)));
                // Blob radius per continent. Example: n=4 gives 5.2/2+0.4=3.0, and n=12 gives
                // about 1.9, so the patches shrink as their number rises.
                double spread = n <= 1 ? 5.0 : 5.2 / Math.sqrt(n) + 0.4;
                for (int i = 0; i < n; i++) {
                    // Golden-angle spiral placement: patches never land in a neat grid row.
                    double a = i * 2.39996 + 0.6, r = n == 1 ? 0.0 : 6.0 * Math.sqrt((i + 0.5) / n);
                    g.blob(8 + r * Math.cos(a), 8 + r * Math.sin(a), spread, spread * 0.18, i, LAND);
                }
            }
            case CONTINENT_RADIUS -> {
                // A single continent: its footprint is the radius slider itself.
                g.fill(OCEAN);
                g.blob(8, 8, 1.3 + t * 6.2, 0.5, 1, LAND);
            }
            case OCEAN_GAP -> {
                // Land on both sides, the ocean slicing between them.
                g.fill(OCEAN);
                // The channel runs 1..11 pixels wide. Its centre wobbles by up to 0.8 pixels per
                // row, so the gap does not read as a straight stripe.
                double gap = 1 + t * 10;
                for (int y = 0; y < SIZE; y++) {
                    double cx = 8 + 0.8 * Math.sin(y * 0.9);
                    for (int x = 0; x < SIZE; x++) {
                        if (Math.abs(x + 0.5 - cx) > gap / 2) {
                            g.set(x, y, LAND);
                        }
                    }
                }
            }
            case COASTLINE -> {
                // One blob; the zigzag grows out of a smooth coast with the coastline slider.
                g.fill(OCEAN);
                // The radius is fixed; only the wobble amplitude (0..2.6) follows the slider, so
                // at t=0 the coast is a plain disc.
                g.blob(8, 8, 5.2, t * 2.6, 3, LAND);
            }
            case ISLANDS -> {
                g.fill(OCEAN);
                // A central mainland; islands are added around it as the slider rises.
                g.blob(8, 8, 4.2, 0.6, 2, LAND);
                // Example: t=0.5 shows round(5)=5 of the ten spots.
                int count = (int) Math.round(t * ISLAND_SPOTS.length);
                for (int i = 0; i < count; i++) {
                    int[] s = ISLAND_SPOTS[i];
                    g.set(s[0], s[1], LAND);
                    // Every third island (i = 0, 3, 6, 9) gets a second pixel on the side facing
                    // the centre column, which makes it two wide.
                    if (i % 3 == 0) {
                        g.set(s[0] + (s[0] < 8 ? 1 : -1), s[1], LAND);
                    }
                }
            }
            case LAKES -> {
                g.fill(OCEAN);
                // A near-full-canvas land blob leaves ocean only at the corners, then lakes are
                // stamped over it.
                g.blob(8, 8, 7.4, 0.5, 5, LAND);
                int count = (int) Math.round(t * LAKE_SPOTS.length);
                for (int i = 0; i < count; i++) {
                    int[] s = LAKE_SPOTS[i];
                    // Lakes alternate between 2×2 and 2×1 rectangles, since Pix.rect excludes its
                    // end corner.
                    g.rect(s[0], s[1], s[0] + 2, s[1] + (i % 2 == 0 ? 2 : 1), WATER);
                }
            }
            case MOUNTAIN_RANGES -> {
                g.fill(LAND);
                // The raw value is clamped to 0..4 ranges; with none, the land shows scattered
                // trees instead.
                int n = (int) Math.max(0, Math.min(4, Math.round(value)));
                if (n == 0) {
                    trees(g);
                }
                // Spacing between ranges. Two or three ranges sit 5 apart (12/2=6 is capped to 5),
                // and four sit 4 apart.
                double step = n <= 1 ? 0 : Math.min(5.0, 12.0 / (n - 1));
                for (int i = 0; i < n; i++) {
                    double off = (i - (n - 1) / 2.0) * step;
                    // Offsets move along (0.5, 0.86), roughly perpendicular to each ridge's
                    // direction (10.4, -6), so the ranges stay parallel. Example: n=3 puts centres
                    // at offsets -5, 0 and 5.
                    double cx = 8 + off * 0.5, cy = 8 + off * 0.86;
                    ridge(g, cx - 5.2, cy + 3, cx + 5.2, cy - 3, 0.9);
                }
            }
            case RANGE_LENGTH -> {
                g.fill(LAND);
                trees(g);
                // The length factor runs 0.8..7.4. The ridge is centred on the canvas and extends
                // equally both ways along a fixed diagonal.
                double len = 0.8 + t * 6.6;
                ridge(g, 8 - len * 0.85, 8 + len * 0.5, 8 + len * 0.85, 8 - len * 0.5, 1);
            }
            case RANGE_WIDTH -> {
                g.fill(LAND);
                trees(g);
                // A horizontal ridge across the full width whose half-thickness follows the slider
                // (0.6..5.0); its ends sit off-canvas so it reaches both edges.
                ridge(g, -1, 8, 17, 8, 0.6 + t * 4.4);
            }
            case HIGHLANDS -> {
                // Side view: raised flat terraces over low ground, more of them as the slider rises.
                double[] h = filled(4);
                // Zero to three terraces spread evenly. Example: n=2 centres them at columns 4 and
                // 12, and n=0 leaves flat ground at height 4.
                int n = (int) Math.round(t * 3);
                for (int i = 0; i < n; i++) {
                    double c = (i + 0.5) * 16.0 / n;
                    for (int x = 0; x < SIZE; x++) {
                        double d = Math.abs(x + 0.5 - c);
                        if (d < 1.9) {
                            // Columns within 1.9 of a terrace centre become plateau at 9; a ring
                            // out to 2.9 forms a 6.5 shoulder, kept below any plateau already set.
                            h[x] = 9;
                        } else if (d < 2.9) {
                            h[x] = Math.max(h[x], 6.5);
                        }
                    }
                }
                side(g, h, 0, SKY);
            }
            case FOOTHILLS -> {
                // Rolling hills around a central peak; the hills swell with the slider.
                double[] h = new double[SIZE];
                double amp = t * 4.5;
                for (int x = 0; x < SIZE; x++) {
                    // A cosine wave whose height above 3 grows with the slider; the fixed central
                    // peak of 13 stays on top wherever it is higher.
                    double hills = 3 + amp * (0.5 + 0.5 * Math.cos((x + 0.5) * 1.25));
                    h[x] = Math.max(hills, peak(x, 8, 4.2, 13));
                }
                side(g, h, 0, SKY);
            }
            case OCEAN_AMOUNT -> {
                // One island: the land blob shrinks as the ocean floods in around it.
                g.fill(OCEAN);
                // The island radius shrinks from 8.8 at t=0 to 2.2 at t=1.
                g.blob(8, 8, 8.8 - t * 6.6, 1.1, 4, LAND);
            }
            case CONTINENT_SIZE -> {
                // A grid of continents: larger continents mean fewer, bigger cells.
                g.fill(OCEAN);
                // Math.round rounds halves up, so t=0.5 gives round(1.5)=2 and a 2×2 grid. Only
                // grid sizes 4, 3, 2 and 1 occur, so cell is never a division by zero.
                int grid = 4 - (int) Math.round(t * 3); // t=0 -> 4x4 fragments .. t=1 -> one
                double cell = 16.0 / grid;
                for (int cy = 0; cy < grid; cy++) {
                    for (int cx = 0; cx < grid; cx++) {
                        // Each cell gets a distinct wobble seed so the continents are not
                        // identical copies.
                        int seed = cx * 3 + cy;
                        g.blob((cx + 0.5) * cell, (cy + 0.5) * cell,
                                cell * 0.37, cell * 0.06, seed, LAND);
                    }
                }
            }
            case OCEAN_DEPTH -> {
                // Cross-section of a sea basin: the floor sinks deeper as the slider rises.
                g.fill(SKY);
                // The water surface sits at elevation 11, counted upward from the bottom row,
                // which is elevation 1.
                int level = SIZE - 5;
                double flood = 1 + t * 9;
                for (int x = 0; x < SIZE; x++) {
                    double bowl = 1.0 - Math.pow((x + 0.5 - 8.0) / 8.0, 2);
                    // The floor depth follows a parabola that is deepest at the centre columns.
                    // Example at t=1, x=7: bowl≈0.996, floor=round(11-9.96)=1, so the basin
                    // reaches the bottom row; the max keeps it there.
                    int floor = (int) Math.max(1, Math.round(level - flood * bowl));
                    for (int y = 0; y < SIZE; y++) {
                        // Row y=0 is elevation 16. Rows above the water surface stay sky from the
                        // initial fill.
                        int elev = SIZE - y;
                        if (elev < floor) {
                            g.set(x, y, DIRT);
                        } else if (elev == floor) {
                            g.set(x, y, SAND);
                        } else if (elev <= level) {
                            g.set(x, y, elev == level ? WATER_LIGHT
                                    : (level - elev >= 4 ? DEEP : WATER));
                        }
                    }
                }
            }
            case BEACH_WIDTH -> {
                double edge = 4.5;
                // The sand strip widens from 0.8 to 6.8 pixels; its inland edge shifts right by a
                // quarter pixel per row, so the coast slants.
                double w = 0.8 + t * 6.0;
                for (int y = 0; y < SIZE; y++) {
                    double dx = edge + y * 0.25;
                    for (int x = 0; x < SIZE; x++) {
                        int color;
                        if (x < dx) {
                            color = GRASS;
                        } else if (x < dx + w) {
                            color = SAND;
                        } else {
                            // Scattered shimmer pixels wherever (x + 2y) is a multiple of 7.
                            color = (x + y * 2) % 7 == 0 ? WATER_LIGHT : WATER;
                        }
                        g.set(x, y, color);
                    }
                }
            }
            case RIVER_FREQUENCY -> {
                g.fill(LAND);
                trees(g);
                // One to four rivers, each one pixel wide and centred in its own vertical strip.
                int n = 1 + (int) Math.round(t * 3);
                for (int i = 0; i < n; i++) {
                    double phase = i * 1.7;
                    double base = (i + 0.5) * 16.0 / n;
                    for (int y = 0; y < SIZE; y++) {
                        // A sine meander of ±1.2 pixels, phase-shifted per river so neighbouring
                        // rivers do not bend in step.
                        int wx = (int) Math.floor(base + 1.2 * Math.sin(y * 0.7 + phase));
                        g.set(wx, y, WATER);
                    }
                }
            }
            case RIVER_WIDTH -> {
                g.fill(LAND);
                trees(g);
                // Half-width 0.5..3.5, measured from pixel centres to a meandering centre line.
                double half = 0.5 + t * 3.0;
                for (int y = 0; y < SIZE; y++) {
                    double cx = 8 + 1.6 * Math.sin(y * 0.55);
                    for (int x = 0; x < SIZE; x++) {
                        if (Math.abs(x + 0.5 - cx) <= half) {
                            g.set(x, y, WATER);
                        }
                    }
                }
            }
            case MOUNTAIN_AMOUNT -> {
                double[] h = filled(3);
                // Zero to four peaks on a plateau of 3; odd-numbered peaks are 2 lower, so the
                // skyline alternates 11 and 9.
                int n = (int) Math.round(t * 4);
                for (int i = 0; i < n; i++) {
                    double onset = 3.8, peak = 11 - i % 2 * 2;
                    double c = (i + 0.5) * 16.0 / n;
                    for (int x = 0; x < SIZE; x++) {
                        h[x] = Math.max(h[x], peak(x, c, onset, peak));
                    }
                }
                side(g, h, 0, SKY);
            }
            case MOUNTAIN_HEIGHT -> {
                double[] h = filled(2);
                for (int x = 0; x < SIZE; x++) {
                    // A single peak whose height runs 3..14; the base of 2 shows wherever the
                    // triangle drops below it.
                    h[x] = Math.max(h[x], peak(x, 8, 7, 3 + t * 11));
                }
                side(g, h, 0, SKY);
            }
            case MOUNTAIN_SIZE -> {
                // Same mountain, footprint varied: tall and wide at the right end, low and
                // narrow at the left.
                double[] h = filled(2);
                for (int x = 0; x < SIZE; x++) {
                    h[x] = Math.max(h[x], peak(x, 8, 1.8 + t * 6.4, 6 + t * 7));
                }
                side(g, h, 0, SKY);
            }
            case TERRAIN_ROUGHNESS -> {
                // Bumpy ground whose amplitude is the slider; flat at the low end.
                double[] h = new double[SIZE];
                for (int x = 0; x < SIZE; x++) {
                    // Heights range over 6 ± 2.4*ROUGH[x]; at t=0 the ground is flat at 6.
                    h[x] = 6 + t * 2.4 * ROUGH[x];
                }
                side(g, h, 0, SKY);
            }
            case EROSION -> {
                // Low end: jagged peaks. High end: worn down to low rolling ground with water
                // in the hollows.
                double[] h = new double[SIZE];
                for (int x = 0; x < SIZE; x++) {
                    double sharp = 4 + JAGGED[x];
                    double eroded = 3 + 0.7 * Math.sin(x * 0.8);
                    // Linear blend from the jagged profile (t=0) to the worn sine profile (t=1).
                    h[x] = sharp + (eroded - sharp) * t;
                }
                // Sea level 3 is applied only near the top end, so water appears in the hollows
                // only once erosion is strong.
                side(g, h, t > 0.8 ? 3 : 0, SKY);
            }
            case PEAKS -> {
                // A band of jagged summits in the middle that widens with the slider.
                double band = 1 + t * 15;
                double[] h = new double[SIZE];
                for (int x = 0; x < SIZE; x++) {
                    // Columns whose centres lie inside the band get spikes; at t=1 the band is 16
                    // wide and covers every column.
                    boolean mountain = Math.abs(x + 0.5 - 8) < band / 2;
                    h[x] = mountain ? 8.5 + SPIKES[x] : 4 + 0.6 * Math.sin(x * 1.3);
                }
                side(g, h, 0, SKY);
            }
            case TEMPERATURE -> temperature(g, t);
            case HUMIDITY -> humidity(g, t);
            case CLIMATE_REGION_SIZE -> {
                // Climate patches: same biome chips, cell size = the setting.
                int n = 2 + (int) Math.round(t * 6);
                int[] chips = {SNOW, GRASS, SAND, FOREST, SAVANNA, JUNGLE};
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        // The n/2 and n/3 offsets, using integer division, shift the cell grid
                        // differently on each axis, so the cells do not align with the canvas
                        // edges.
                        int cx = Math.floorDiv(x + n / 2, n), cy = Math.floorDiv(y + n / 3, n);
                        // The palette index (2cx + 3cy) mod 6 gives neighbouring cells different
                        // chips; floorMod keeps the index non-negative.
                        g.set(x, y, chips[Math.floorMod(cx * 2 + cy * 3, chips.length)]);
                    }
                }
            }
            // Settings with no preview of their own show a flat dark stone square.
            default -> g.fill(STONE_DARK);
        }
        return g.p;
    }

    // --- world shape --------------------------------------------------------

    private static void drawShape(Pix g, int shape) {
        // Any number other than the endless, designed-area or island-map shape falls to the
        // default sine-wave map.
        switch (shape) {
            case WorldgenSetting.SHAPE_ENDLESS -> { // a staggered grid of small islands
                g.fill(OCEAN);
                // The dots at x=0 and x=16 sit on the edges, so only half of each is drawn; the
                // rows are staggered.
                double[][] dots = {{4, 3}, {12, 3}, {0, 9}, {8, 9}, {16, 9}, {4, 15}, {12, 15}};
                for (double[] d : dots) {
                    // The x coordinate doubles as the wobble seed, so dots in different columns
                    // differ in outline.
                    g.blob(d[0], d[1], 2.6, 0.4, (int) d[0], LAND);
                }
            }
            case WorldgenSetting.SHAPE_AREA -> { // a framed island over a dimmed map
                classic(g, LAND_DIM, OCEAN_DIM);
                // Clears the framed area to ocean before drawing the island, so none of the dimmed
                // map shows through inside the frame.
                g.rect(3, 3, 13, 13, OCEAN);
                for (int y = 4; y < 12; y++) {
                    for (int x = 4; x < 12; x++) {
                        // Only interior pixels 4..11 are tested, so the island can never overwrite
                        // the frame at rows and columns 3 and 12.
                        if (inBlob(x, y, 8, 8, 3.3, 0.5, 6)) {
                            g.set(x, y, LAND);
                        }
                    }
                }
                g.frame(3, 3, 12, 12, BORDER);
            }
            case WorldgenSetting.SHAPE_ISLAND_MAP -> { // a single framed island in the ocean
                g.fill(OCEAN);
                g.blob(8, 8, 3.4, 0.8, 7, LAND);
                g.frame(3, 3, 12, 12, BORDER);
            }
            default -> classic(g, LAND, OCEAN);
        }
    }

    /** Land and sea laid out by a fixed sum of sine waves. */
    private static void classic(Pix g, int land, int ocean) {
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // A fixed sum of four sine waves. Because it contains no random input, the map is
                // identical every time.
                double n = Math.sin(x * 0.8 + 0.5) + Math.sin(y * 0.65 + 2.0)
                        + 0.8 * Math.sin((x - y) * 0.45 + 1.0) + 0.6 * Math.sin((x + y) * 0.9);
                // The 0.2 threshold leaves somewhat less land than ocean.
                g.set(x, y, n > 0.2 ? land : ocean);
            }
        }
    }

    // --- climate icons ------------------------------------------------------

    /**
     * Temperature scene in three bands: snowy spruces under a cold sky, an oak and the sun in
     * a temperate one, a cactus under a growing sun when hot.
     */
    private static void temperature(Pix g, double t) {
        // The cut-offs at 0.34 and 0.67 split the slider into thirds, with vanilla (0.5) always in
        // the temperate band.
        int band = t < 0.34 ? 0 : (t < 0.67 ? 1 : 2); // frozen / temperate / scorching
        int tint = band == 0 ? SKY_COLD : (band == 1 ? SKY : SKY_HOT);
        g.fill(tint);
        // A one-pixel surface row at y=12 over sub-soil rows 13..15; both change colour with the
        // band.
        g.rect(0, 12, SIZE, 13, band == 0 ? SNOW : band == 1 ? GRASS : SAND);
        g.rect(0, 13, SIZE, SIZE, band == 2 ? SAND_DARK : DIRT);
        if (band == 0) {
            spruce(g, 4, 11);
            spruce(g, 11, 11);
            // More snowflakes the colder it gets.
            int[][] flakes = {{1, 2}, {8, 1}, {14, 3}, {7, 5}, {1, 8}, {14, 8}};
            // The count falls linearly from 6 at t=0 to 2 near the cold band's top edge. Example:
            // t=0.17 gives round(4)=4.
            int n = (int) Math.round(2 + (0.34 - t) / 0.34 * 4);
            for (int i = 0; i < Math.min(n, flakes.length); i++) {
                g.set(flakes[i][0], flakes[i][1], SNOW);
            }
        } else if (band == 1) {
            oak(g, 5, 11);
            // A fixed-size sun that does not change across the temperate band.
            g.disc(12.5, 3.5, 1.8, SUN); // temperate: just the sun
        } else {
            cactus(g, 5, 11);
            // Scorching: the sun grows up the band.
            g.disc(11.5, 4.0, 2.0 + (t - 0.67) / 0.33 * 1.4, SUN);
        }
    }

    /**
     * Humidity scene in three bands: a dead bush under the sun when arid, an oak and a light
     * cloud when moderate, two oaks under a dark cloud bank with rain when wet.
     */
    private static void humidity(Pix g, double t) {
        // The same thirds as temperature(), so vanilla humidity draws the moderate scene.
        int band = t < 0.34 ? 0 : (t < 0.67 ? 1 : 2);
        g.fill(band == 0 ? SKY_HOT : (band == 1 ? SKY : SKY_RAIN));
        g.rect(0, 12, SIZE, 13, band == 0 ? SAND : band == 1 ? GRASS : JUNGLE);
        g.rect(0, 13, SIZE, SIZE, band == 0 ? SAND_DARK : DIRT);
        if (band == 0) {
            // Scrub: a dead branch and a dry sky.
            int[][] dead = {{7, 11}, {7, 10}, {6, 9}, {8, 9}, {5, 8}, {9, 8}, {8, 7}};
            for (int[] p : dead) {
                g.set(p[0], p[1], TRUNK);
            }
            // A fixed, large sun for the arid band.
            g.disc(12, 3.5, 2.4, SUN);
        } else {
            // The single oak sits at x=5; when wet it moves to x=4 to make room for a second oak
            // at x=11.
            oak(g, band == 1 ? 5 : 4, 11);
            if (band == 2) {
                oak(g, 11, 11);
            }
            // A small light cloud when moderate, a wide dark bank when wet.
            cloud(g, band == 1 ? 9 : 2, 1, band == 1 ? 6 : 12, band == 1 ? CLOUD : CLOUD_DARK);
            if (band == 2) {
                // Rain beneath the cloud: more drops as humidity climbs.
                int n = (int) Math.round(3 + (t - 0.67) / 0.33 * 4);
                int[][] drops = {{4, 5}, {9, 4}, {13, 5}, {6, 7}, {11, 7}, {2, 8}, {8, 9}};
                for (int i = 0; i < Math.min(n, drops.length); i++) {
                    g.set(drops[i][0], drops[i][1], RAIN);
                    // Each drop is two pixels tall.
                    g.set(drops[i][0], drops[i][1] + 1, RAIN);
                }
            }
        }
    }

    /**
     * Four one-row layers of needles that alternate 5 and 3 wide, from base-1 up to base-4, over a
     * one-pixel trunk at base. The snow pixels are set afterwards so they overwrite needles.
     */
    private static void spruce(Pix g, int x, int base) {
        g.set(x, base, TRUNK);
        g.rect(x - 2, base - 1, x + 3, base, SPRUCE);
        g.rect(x - 1, base - 2, x + 2, base - 1, SPRUCE);
        g.rect(x - 2, base - 3, x + 3, base - 2, SPRUCE);
        g.rect(x - 1, base - 4, x + 2, base - 3, SPRUCE);
        g.set(x, base - 5, SNOW);
        g.set(x - 2, base - 3, SNOW);
        g.set(x + 2, base - 1, SNOW);
        g.set(x - 1, base - 4, SNOW);
    }

    private static void oak(Pix g, int x, int base) {
        // The trunk is one column wide and runs from base-2 to base. The leaf disc is drawn after
        // the trunk, so it covers the trunk's top.
        g.rect(x, base - 2, x + 1, base + 1, TRUNK);
        g.disc(x + 0.5, base - 4.2, 2.6, LEAVES);
        g.set(x - 1, base - 5, GRASS); // sun-lit side
    }

    private static void cactus(Pix g, int x, int base) {
        // Stem from base-5 to base. The arms are offset in height, and a single connector pixel
        // joins each arm to the stem.
        g.rect(x, base - 5, x + 1, base + 1, CACTUS);
        g.rect(x - 2, base - 3, x - 1, base - 1, CACTUS); // left arm
        g.set(x - 1, base - 2, CACTUS);
        g.rect(x + 2, base - 5, x + 3, base - 3, CACTUS); // right arm
        g.set(x + 1, base - 3, CACTUS);
    }

    private static void cloud(Pix g, int x, int y, int w, int color) {
        // A body w wide over rows y+1..y+2, topped by a one-row bump about half as wide starting
        // one pixel in.
        g.rect(x, y + 1, x + w, y + 3, color);
        g.rect(x + 1, y, x + w / 2 + 1, y + 1, color);
    }

    private static void trees(Pix g) {
        // Forest dots are drawn over whatever is already there, so callers draw trees before
        // ridges or rivers to let those cover them.
        for (int[] s : TREE_SPOTS) {
            g.set(s[0], s[1], FOREST);
        }
    }

    // --- drawing helpers ----------------------------------------------------

    /** A mountain range traced along a line, with its snow-capped ridge. */
    private static void ridge(Pix g, double x0, double y0, double x1, double y1, double r) {
        // The order matters: a wide dark band first, a narrower stone band over it, then a snow
        // line plotted along the centre, leaving a dark rim and a white crest.
        g.line(x0, y0, x1, y1, r + 0.45, STONE_DARK);
        g.line(x0, y0, x1, y1, Math.max(0.5, r - 0.2), STONE);
        g.plot(x0, y0, x1, y1, SNOW);
    }

    /** Triangular peak profile: full {@code height} at {@code center}, zero at ±{@code half} columns. */
    private static double peak(int x, double center, double half, double height) {
        // Sampled at column centres. Example: center 8, half 4, height 12, x=5: 12*(1 - 2.5/4) =
        // 4.5.
        return height * Math.max(0, 1 - Math.abs(x + 0.5 - center) / half);
    }

    private static double[] filled(double h) {
        // A flat profile that callers then raise with peaks or terraces.
        double[] a = new double[SIZE];
        Arrays.fill(a, h);
        return a;
    }

    /**
     * A side view of the ground: dirt under the surface, sand on submerged floors, stone faces
     * and snow on tall peaks, water filled up to {@code sea}.
     */
    private static void side(Pix g, double[] h, int sea, int sky) {
        g.fill(sky);
        for (int x = 0; x < SIZE; x++) {
            // Rounds the height and clamps it to 0..16. Row y counts up from the bottom and is
            // drawn at SIZE-y, so y=1 is the bottom row and y=16 is the top row.
            int top = (int) Math.max(0, Math.min(SIZE, Math.round(h[x])));
            // The rightmost column never counts as a cliff because it has no right neighbour.
            boolean cliff = x + 1 < SIZE && h[x + 1] < h[x] - 0.3; // ground drops off to the right
            for (int y = 1; y <= top; y++) {
                int c;
                // Snow wins over every other rule: it caps the top two rows of any column 12 or
                // more tall, even below sea level.
                if (top >= 12 && y >= top - 1) {
                    c = SNOW;
                } else if (y == top) {
                    c = top < sea ? SAND            // submerged floor
                            : (top >= 10 ? (cliff ? STONE_DARK : STONE) : GRASS);
                } else if (y > 6 && top >= 10) {
                    c = cliff ? STONE_DARK : STONE; // exposed stone down the face
                } else {
                    c = DIRT;
                }
                g.set(x, SIZE - y, c);
            }
            // Runs only where the ground lies below sea; with sea=0 nothing is filled.
            for (int y = top + 1; y <= sea; y++) {
                g.set(x, SIZE - y, y == sea ? WATER_LIGHT : WATER); // sunlit surface, depth below
            }
        }
    }

    // --- section dividers ---------------------------------------------------

    private static int[] drawCategory(WorldgenSetting.Category category) {
        Pix g = new Pix();
        // Starts transparent, unlike the setting previews, so outline() can trace around the drawn
        // shape.
        g.clear();
        switch (category) {
            case LAYOUT -> { // continents seen from above
                for (int y = 2; y < 14; y++) {
                    for (int x = 2; x < 14; x++) {
                        // Restricting the loop to 2..13 leaves a two-pixel clear margin for the
                        // outline; the three single land pixels set after it act as islands.
                        g.set(x, y, inBlob(x, y, 7, 8, 3.8, 0.9, 3) ? LAND : OCEAN);
                    }
                }
                g.set(11, 4, LAND);
                g.set(12, 4, LAND);
                g.set(11, 11, LAND);
            }
            case MOUNTAINS -> { // two peaks, side view
                for (int x = 1; x < 15; x++) {
                    double prof = Math.max(peak(x, 6.5, 5.6, 11), peak(x, 11.5, 3.8, 7));
                    int top = (int) Math.round(prof);
                    // Only the taller peak's descending side above height 7 is shaded as a cliff.
                    boolean cliff = peak(x + 1, 6.5, 5.6, 11) < peak(x, 6.5, 5.6, 11) && prof > 7.0;
                    for (int y = 1; y <= top; y++) {
                        // The top three rows of any column reaching 9 or more are snow.
                        int c = top >= 9 && y >= top - 2 ? SNOW
                                : (cliff ? STONE_DARK : STONE);
                        // Drawing at SIZE-1-y keeps the bottom row clear for the outline.
                        g.set(x, SIZE - 1 - y, c);
                    }
                }
            }
            case LAND_WATER -> { // land meeting sea
                for (int y = 3; y < 10; y++) {
                    for (int x = 1; x < 12; x++) {
                        // With var 0 the blob is a plain disc of radius 5 centred at (6,10).
                        // Clipping to rows 3..9 leaves only its top half, standing above the
                        // water.
                        if (inBlob(x, y, 6, 10, 5, 0, 0)) {
                            // The bottom row of the land (row 9) is beach sand, directly above the
                            // water that starts at row 10.
                            g.set(x, y, y == 9 ? SAND : GRASS);
                        }
                    }
                }
                g.rect(1, 10, 15, 14, WATER);
                // Shimmer dots every third pixel on row 10 and every fourth on row 12.
                for (int x = 1; x < 15; x += 3) {
                    g.set(x, 10, WATER_LIGHT);
                }
                for (int x = 2; x < 15; x += 4) {
                    g.set(x, 12, WATER_LIGHT);
                }
            }
            case TERRAIN -> { // a hilly cross-section with its grass and dirt
                for (int x = 1; x < 15; x++) {
                    // Ground heights between 2 and 8 from a sine curve over columns 1..14.
                    int top = (int) Math.round(5 + 3 * Math.sin(x * 0.55 + 0.2));
                    for (int y = 1; y <= top; y++) {
                        // Row SIZE-1-y puts y=1 at row 14, leaving the bottom row clear for the
                        // outline.
                        g.set(x, SIZE - 1 - y, y == top ? GRASS : DIRT);
                    }
                }
            }
            case CLIMATE -> { // sun over a cloud
                // The single pixels set after the disc are scattered sun-ray dots around it.
                g.disc(6, 6, 3.4, SUN);
                g.set(6, 1, SUN); g.set(1, 6, SUN); g.set(10, 2, SUN);
                g.set(2, 10, SUN); g.set(11, 6, SUN); g.set(6, 11, SUN); g.set(2, 2, SUN);
                // The cloud is stacked rectangles that narrow upward and are drawn after the sun,
                // so they cover its lower-right edge.
                g.rect(7, 10, 14, 13, CLOUD);
                g.rect(8, 9, 12, 10, CLOUD);
                g.rect(9, 8, 11, 9, CLOUD);
            }
            default -> {
            }
        }
        // Every clear pixel beside a painted one becomes the dark outline colour, giving each icon
        // its border.
        g.outline(OUTLINE);
        return g.p;
    }

    // --- action buttons -----------------------------------------------------

    private static int[] drawAction(Action action) {
        Pix g = new Pix();
        // Starts transparent so only the glyph is painted and then outlined.
        g.clear();
        switch (action) {
            case DONE -> g.art(new String[]{ // checkmark
                    "................",
                    "................",
                    "................",
                    "............GG..",
                    "...........GGG..",
                    "..........GGG...",
                    ".........GGG....",
                    "..GG....GGG.....",
                    "..GGG..GGG......",
                    "...GGGGGG.......",
                    "....GGGG........",
                    ".....GG........."}, "G", 0xFF5BD35B);
            case RESET -> g.art(new String[]{ // curved back-arrow
                    "................",
                    "................",
                    "......WWWW......",
                    "....WWWWWW.WW...",
                    "...WWW....WWW...",
                    "...WW....WWWW...",
                    "..WW............",
                    "..WW............",
                    "..WW........WW..",
                    "..WW........WW..",
                    "...WW......WW...",
                    "...WWW....WWW...",
                    "....WWWWWWWW....",
                    "......WWWW......"}, "W", 0xFFE8E8E8);
            case RANDOMIZE -> { // dice
                int face = 0xFFF4F4F4, pip = 0xFF2A2A2A;
                // A light die face with a grey strip along the bottom and right edges for depth,
                // and five 2×2 pips.
                g.rect(2, 2, 14, 14, face);
                g.rect(2, 13, 14, 14, 0xFFC4C4C4);
                g.rect(13, 2, 14, 14, 0xFFC4C4C4);
                int[][] pips = {{4, 4}, {10, 4}, {7, 7}, {4, 10}, {10, 10}};
                for (int[] p : pips) {
                    g.rect(p[0], p[1], p[0] + 2, p[1] + 2, pip);
                }
            }
            case PRESETS -> g.art(new String[]{ // book
                    "................",
                    "................",
                    "...DBBBBBBBBB...",
                    "...DBBBBBBBBBP..",
                    "...DBYYYYYYBBP..",
                    "...DBBBBBBBBBP..",
                    "...DBBBBBBBBBP..",
                    "...DBBBBBBBBBP..",
                    "...DBBBBBBBBBP..",
                    "...DBBBBBBBBBP..",
                    "...DBBBBBBBBBP..",
                    "...DBBBBBBBBBP..",
                    "...DBBBBBBBBBP..",
                    "....PPPPPPPPPP.."}, "DBYP",
                    0xFF5C3A1A, 0xFF8B5A2B, 0xFFE8C14A, 0xFFF0E6C8);
            case BUILT_IN -> g.art(new String[]{ // star
                    "................",
                    ".......YY.......",
                    ".......YY.......",
                    "......YYYY......",
                    "......YYYY......",
                    ".YYYYYYYYYYYYYY.",
                    "..YYYYYYYYYYYY..",
                    "...YYYYYYYYYY...",
                    "....YYYYYYYY....",
                    "....YYYOOYYY....",
                    "...YYYYOOYYYY...",
                    "...YYYY..YYYY...",
                    "..YYY......YYY..",
                    "..YY........YY.."}, "YO", 0xFFFFD23A, 0xFFE0A020);
            // An action with no case gets only a transparent canvas; outline() then has nothing to
            // trace.
            default -> {
            }
        }
        g.outline(OUTLINE);
        return g.p;
    }

    // --- rasterizer ---------------------------------------------------------

    /** Whether pixel (x, y) lies inside a blob whose radius wobbles with the angle around its center. */
    static boolean inBlob(int x, int y, double cx, double cy, double r, double var, int seed) {
        // Distances are measured from pixel centres, which is why 0.5 is added.
        double px = x + 0.5 - cx;
        double py = y + 0.5 - cy;
        double angle = Math.atan2(py, px);
        // The radius is modulated by 5-lobe and 9-lobe sine terms whose weights sum to 1, so the
        // edge stays within ±var of r. The seed shifts their phase, so blobs with equal radius and
        // var but different seeds differ in outline.
        double edge = r + var * (0.6 * Math.sin(5 * angle + seed) + 0.4 * Math.sin(9 * angle + seed * 2.3 + 1));
        // Comparing squared distances avoids a square root; with var 0 this is a plain disc test.
        return px * px + py * py <= edge * edge;
    }

    /** A 16×16 pixel canvas with the handful of primitives the icons need. */
    private static final class Pix {
        /**
         * Row-major backing array returned to callers as the finished icon; a fresh Pix starts all
         * zero, which equals CLEAR.
         */
        final int[] p = new int[SIZE * SIZE];

        void fill(int color) {
            Arrays.fill(p, color);
        }

        void clear() {
            fill(CLEAR);
        }

        void set(int x, int y, int color) {
            // Coordinates off the canvas are ignored, which lets callers draw shapes that cross
            // the edges without checking bounds.
            if (x >= 0 && x < SIZE && y >= 0 && y < SIZE) {
                p[y * SIZE + x] = color;
            }
        }

        int get(int x, int y) {
            // Reads outside the canvas return 0, the same as a CLEAR pixel.
            return x < 0 || x >= SIZE || y < 0 || y >= SIZE ? 0 : p[y * SIZE + x];
        }

        void rect(int x0, int y0, int x1, int y1, int color) {
            // The end corner is exclusive, so rect(0, 12, 16, 13) paints exactly row 12, and
            // rectangles with x1 ≤ x0 or y1 ≤ y0 paint nothing.
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    set(x, y, color);
                }
            }
        }

        void frame(int x0, int y0, int x1, int y1, int color) {
            // Unlike rect, both corners are inclusive: four one-pixel strips along rows y0 and y1
            // and columns x0 and x1.
            rect(x0, y0, x1 + 1, y0 + 1, color);
            rect(x0, y1, x1 + 1, y1 + 1, color);
            rect(x0, y0, x0 + 1, y1 + 1, color);
            rect(x1, y0, x1 + 1, y1 + 1, color);
        }

        void disc(double cx, double cy, double r, int color) {
            // A blob with no wobble, which is a disc sampled at pixel centres.
            blob(cx, cy, r, 0, 0, color);
        }

        void blob(double cx, double cy, double r, double var, int seed, int color) {
            // Tests every one of the 256 pixels; no bounding box is used.
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    if (inBlob(x, y, cx, cy, r, var, seed)) {
                        set(x, y, color);
                    }
                }
            }
        }

        void line(double x0, double y0, double x1, double y1, double r, int color) {
            double dx = x1 - x0, dy = y1 - y0;
            // The floor on the squared length keeps a zero-length segment from dividing by zero;
            // such a segment then paints a disc of radius r around its start.
            double len2 = Math.max(1e-9, dx * dx + dy * dy);
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    double px = x + 0.5 - x0, py = y + 0.5 - y0;
                    // Projects the pixel centre onto the segment and clamps the result to its
                    // ends, giving a capsule shape with round caps.
                    double t = Math.max(0, Math.min(1, (px * dx + py * dy) / len2));
                    double ex = px - t * dx, ey = py - t * dy;
                    if (ex * ex + ey * ey <= r * r) {
                        set(x, y, color);
                    }
                }
            }
        }

        void plot(double x0, double y0, double x1, double y1, int color) {
            // At least one sample per pixel of the longer axis plus one; with the loop's inclusive
            // bound the end point is always plotted.
            int steps = (int) Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0))) + 1;
            for (int i = 0; i <= steps; i++) {
                // Samples are floored, not rounded, so a point at x=7.9 lands in column 7.
                double t = (double) i / steps;
                set((int) Math.floor(x0 + (x1 - x0) * t), (int) Math.floor(y0 + (y1 - y0) * t), color);
            }
        }

        /** Cells holding the character {@code keys.charAt(i)} are painted {@code colors[i]}. */
        void art(String[] rows, String keys, int... colors) {
            for (int y = 0; y < rows.length; y++) {
                for (int x = 0; x < rows[y].length(); x++) {
                    // Characters not found in keys give -1 and leave that pixel untouched, so '.'
                    // cells keep the background. Short or missing rows simply paint less.
                    int i = keys.indexOf(rows[y].charAt(x));
                    if (i >= 0) {
                        set(x, y, colors[i]);
                    }
                }
            }
        }

        void outline(int color) {
            // Reads from a snapshot so that outline pixels painted in this pass are not themselves
            // treated as opaque; without it the outline would spread across the whole canvas.
            int[] src = p.clone();
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Only the four direct neighbours count, so diagonal corners of a shape are
                    // not outlined.
                    if (src[y * SIZE + x] == CLEAR
                            && (opaque(src, x - 1, y) || opaque(src, x + 1, y)
                            || opaque(src, x, y - 1) || opaque(src, x, y + 1))) {
                        set(x, y, color);
                    }
                }
            }
        }

        private static boolean opaque(int[] src, int x, int y) {
            // Pixels outside the canvas count as empty, so shapes touching the edge get no outline
            // beyond it.
            return x >= 0 && x < SIZE && y >= 0 && y < SIZE && src[y * SIZE + x] != CLEAR;
        }
    }
}
