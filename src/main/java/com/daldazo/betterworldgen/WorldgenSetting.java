/*
 * Describes every editable world generation setting as an enum constant with an id, share code,
 * category, range, default ("vanilla") value, display format and step. The static block builds a
 * code-indexed lookup table when the class loads, and Category lazily filters the full list down
 * to its own members. Values move between model, slider and text through normalize/denormalize,
 * clamp, the format methods and parseEditable, and each path ends in round so stored values land
 * on the setting's step grid.
 */
package com.daldazo.betterworldgen;

import java.util.List;
import java.util.Locale;

/**
 * Registry of the world generation settings exposed by the editor.
 *
 * <p>Each setting has a string id and a numeric share code; codes must be unique. Multi-value
 * choice settings store 0, 1, 2, 3, ... as their value.</p>
 */
public enum WorldgenSetting {
    // ---- Layout settings (designer level) ---------------------------------------------------
    WORLD_SHAPE("world_shape", 15, Category.LAYOUT, 0.0D, 3.0D, 0.0D, Format.CHOICE, 1.0D),
    /**
     * Arguments are id, share code, category, min, max, vanilla default, format and step; entries
     * further down omit the step, which then defaults to 0.01.
     */
    WORLD_SIZE("world_size", 16, Category.LAYOUT, 1024.0D, 65536.0D, 8192.0D, Format.BLOCKS, 512.0D),
    CONTINENT_COUNT("continent_count", 17, Category.LAYOUT, 0.0D, 32.0D, 3.0D, Format.COUNT, 1.0D),
    CONTINENT_RADIUS("continent_radius", 18, Category.LAYOUT, 100.0D, 16000.0D, 1500.0D, Format.BLOCKS, 50.0D),
    OCEAN_GAP("ocean_gap", 19, Category.LAYOUT, 50.0D, 16000.0D, 1500.0D, Format.BLOCKS, 50.0D),
    COASTLINE("coastline", 20, Category.LAYOUT, 0.0D, 2.0D, 0.5D, Format.PERCENT, 0.01D),
    ISLANDS("islands", 21, Category.LAYOUT, 0.0D, 3.0D, 0.3D, Format.PERCENT, 0.01D),
    LAKES("lakes", 22, Category.LAYOUT, 0.0D, 3.0D, 0.3D, Format.PERCENT, 0.01D),
    LAYOUT_SEED("layout_seed", 23, Category.LAYOUT, 0.0D, 99999.0D, 0.0D, Format.COUNT, 1.0D),

    // ---- Mountain-range settings (designer level) --------------------------------------------
    MOUNTAIN_RANGES("mountain_ranges", 24, Category.MOUNTAINS, 0.0D, 20.0D, 2.0D, Format.COUNT, 1.0D),
    RANGE_LENGTH("range_length", 25, Category.MOUNTAINS, 100.0D, 16000.0D, 1500.0D, Format.BLOCKS, 50.0D),
    RANGE_WIDTH("range_width", 26, Category.MOUNTAINS, 50.0D, 3000.0D, 350.0D, Format.BLOCKS, 25.0D),
    HIGHLANDS("highlands", 27, Category.MOUNTAINS, 0.0D, 3.0D, 0.3D, Format.PERCENT, 0.01D),
    FOOTHILLS("foothills", 28, Category.MOUNTAINS, 0.0D, 2.0D, 0.4D, Format.PERCENT, 0.01D),

    // ---- Advanced vanilla settings ----------------------------------------------------------
    OCEAN_AMOUNT("ocean_amount", 0, Category.LAND_WATER, 0.0D, 3.0D, 1.0D, Format.PERCENT),
    CONTINENT_SIZE("continent_size", 1, Category.LAND_WATER, 0.1D, 6.0D, 1.0D, Format.PERCENT),
    OCEAN_DEPTH("ocean_depth", 2, Category.LAND_WATER, 0.1D, 3.0D, 1.0D, Format.PERCENT),
    BEACH_WIDTH("beach_width", 10, Category.LAND_WATER, 0.1D, 5.0D, 1.0D, Format.PERCENT),
    RIVER_FREQUENCY("river_frequency", 11, Category.LAND_WATER, 0.1D, 5.0D, 1.0D, Format.PERCENT),
    RIVER_WIDTH("river_width", 12, Category.LAND_WATER, 0.25D, 6.0D, 1.0D, Format.PERCENT),
    MOUNTAIN_AMOUNT("mountain_amount", 3, Category.TERRAIN, 0.0D, 3.0D, 1.0D, Format.PERCENT),
    MOUNTAIN_HEIGHT("mountain_height", 4, Category.TERRAIN, 0.1D, 3.0D, 1.0D, Format.PERCENT),
    MOUNTAIN_SIZE("mountain_size", 5, Category.TERRAIN, 0.1D, 6.0D, 1.0D, Format.PERCENT),
    TERRAIN_ROUGHNESS("terrain_roughness", 6, Category.TERRAIN, 0.0D, 4.0D, 1.0D, Format.PERCENT),
    EROSION("erosion", 13, Category.TERRAIN, -2.0D, 2.0D, 0.0D, Format.BIAS),
    PEAKS("peaks", 14, Category.TERRAIN, 0.2D, 4.0D, 1.0D, Format.PERCENT),
    TEMPERATURE("temperature", 7, Category.CLIMATE, -2.0D, 2.0D, 0.0D, Format.BIAS),
    HUMIDITY("humidity", 8, Category.CLIMATE, -2.0D, 2.0D, 0.0D, Format.BIAS),
    CLIMATE_REGION_SIZE("climate_region_size", 9, Category.CLIMATE, 0.1D, 6.0D, 1.0D, Format.PERCENT);

    // World shape values
    public static final int SHAPE_CLASSIC = 0;
    /**
     * WORLD_SHAPE is a CHOICE setting from 0 to 3 with step 1, so its stored values line up with
     * these constants; its default of 0 is SHAPE_CLASSIC.
     */
    public static final int SHAPE_ENDLESS = 1;
    public static final int SHAPE_AREA = 2;
    public static final int SHAPE_ISLAND_MAP = 3;

    /**
     * Snapshot of values() in declaration order; the static block, byId and Category.settings all
     * read it, and all() returns this same list.
     */
    private static final List<WorldgenSetting> ALL = List.of(values());
    /**
     * Indexed by share code, so every code must fall in 0 to 63, or class initialization throws;
     * codes in use run 0 to 28, leaving the other slots null.
     */
    private static final WorldgenSetting[] BY_CODE = new WorldgenSetting[64];

    static {
        for (WorldgenSetting setting : ALL) {
            // A duplicate code aborts class loading with IllegalStateException instead of letting
            // the later constant overwrite the earlier slot.
            if (BY_CODE[setting.code] != null) {
                throw new IllegalStateException("Duplicate share code " + setting.code);
            }
            BY_CODE[setting.code] = setting;
        }
    }

    /**
     * The five groups of settings. Each category lists its settings in declaration order.
     */
    public enum Category {
        LAYOUT("layout", true),
        MOUNTAINS("mountains", true),
        LAND_WATER("land_water", false),
        TERRAIN("terrain", false),
        CLIMATE("climate", false);

        private final String id;
        private final boolean designer;
        private List<WorldgenSetting> settings;

        Category(String id, boolean designer) {
            this.id = id;
            this.designer = designer;
        }

        public String translationKey() {
            return "betterworldgen.category." + id;
        }

        public boolean isDesigner() {
            return designer;
        }

        /**
         * Filters ALL by category on the first call and caches the result, so the list keeps
         * declaration order; LAYOUT yields WORLD_SHAPE through LAYOUT_SEED.
         */
        public List<WorldgenSetting> settings() {
            if (settings == null) {
                settings = ALL.stream().filter(s -> s.category == this).toList();
            }
            return settings;
        }
    }

    public enum Format {
        PERCENT,
        BIAS,
        COUNT,
        BLOCKS,
        CHOICE
    }

    private final String id;
    private final int code;
    private final Category category;
    private final double min;
    private final double max;
    private final double vanilla;
    private final Format format;
    private final double step;

    WorldgenSetting(String id, int code, Category category, double min, double max, double vanilla, Format format) {
        this(id, code, category, min, max, vanilla, format, 0.01D);
    }

    WorldgenSetting(String id, int code, Category category, double min, double max, double vanilla, Format format,
            double step) {
        this.id = id;
        this.code = code;
        this.category = category;
        this.min = min;
        this.max = max;
        this.vanilla = vanilla;
        this.format = format;
        this.step = step;
    }

    public static List<WorldgenSetting> all() {
        return ALL;
    }

    /**
     * Returns null for a negative code, a code of 64 or more, or an unused slot such as 40.
     */
    public static WorldgenSetting byCode(int code) {
        return code >= 0 && code < BY_CODE.length ? BY_CODE[code] : null;
    }

    /**
     * Linear scan with an exact, case-sensitive id match; returns null when nothing matches,
     * including for a null id.
     */
    public static WorldgenSetting byId(String id) {
        for (WorldgenSetting setting : ALL) {
            if (setting.id.equals(id)) {
                return setting;
            }
        }
        return null;
    }

    public String id() {
        return id;
    }

    public int code() {
        return code;
    }

    public Category category() {
        return category;
    }

    public double min() {
        return min;
    }

    public double max() {
        return max;
    }

    public double vanilla() {
        return vanilla;
    }

    public Format format() {
        return format;
    }

    /**
     * Raw value increment. Steps of 1 or more snap to whole multiples of the step;
     * smaller steps round to hundredths.
     */
    public double step() {
        return step;
    }

    public boolean isDesigner() {
        return category.isDesigner();
    }

    /**
     * True for the advanced settings that are <em>replaced</em> by a designer setting: ocean amount,
     * continent size, mountain amount and mountain size.
     */
    public boolean isReplacedByDesigner() {
        return this == WorldgenSetting.OCEAN_AMOUNT
                || this == WorldgenSetting.CONTINENT_SIZE
                || this == WorldgenSetting.MOUNTAIN_AMOUNT
                || this == WorldgenSetting.MOUNTAIN_SIZE;
    }

    public String translationKey() {
        return "betterworldgen.setting." + id;
    }

    /**
     * Maps min..max onto 0..1 without clamping, so out-of-range input gives a result outside that
     * span; for TEMPERATURE (-2 to 2) a value of 0 gives 0.5.
     */
    public double normalize(double value) {
        return (value - min) / (max - min);
    }

    public double denormalize(double normalized) {
        // Clamps the fraction to 0..1, then snaps to the step: for WORLD_SIZE, 0.5 gives 1024 +
        // 0.5 * 64512 = 33280, which is 65 * 512 and stays unchanged.
        double value = min + Math.max(0.0D, Math.min(1.0D, normalized)) * (max - min);
        return round(value);
    }

    public double clamp(double value) {
        // NaN, which parseEditable returns for bad input, falls back to the default value instead
        // of being clamped.
        if (Double.isNaN(value)) {
            return vanilla;
        }
        return round(Math.max(min, Math.min(max, value)));
    }

    public boolean isVanilla(double value) {
        // The 0.0001 tolerance absorbs floating-point noise, so 0.30000000000000004 still counts
        // as the default 0.3.
        return Math.abs(value - vanilla) < 0.0001D;
    }

    // ---- Value strings: what the inline number boxes contain --------------------------------

    /**
     * The text a number box shows for the current value: plain, unit-free and directly re-enterable.
     * Percent fields show 50 for 0.5; bias fields always carry their sign; counts, blocks and
     * choices round to an integer.
     */
    public String formatEditable(double value) {
        return switch (format) {
            // 0.5 becomes "50", and 1.234 becomes "123", because the percentage is rounded to a
            // whole number.
            case PERCENT -> Long.toString(Math.round(value * 100.0D));
            // Locale.ROOT keeps a dot as the decimal separator in every locale, and %+ forces the
            // sign, so 0.5 shows as "+0.50"; parseEditable reads it back.
            case BIAS -> String.format(Locale.ROOT, "%+.2f", value);
            case COUNT, BLOCKS, CHOICE -> Long.toString(Math.round(value));
        };
    }

    /**
     * Value text for display, with units: percent sign for percentages and "blocks" for block
     * distances.
     */
    public String formatDisplay(double value) {
        return switch (format) {
            case PERCENT -> Math.round(value * 100.0D) + "%";
            case BIAS -> String.format(Locale.ROOT, "%+.2f", value);
            case COUNT, CHOICE -> Long.toString(Math.round(value));
            case BLOCKS -> Math.round(value) + " blocks";
        };
    }

    /**
     * Appends the rounded value to the setting's key: WORLD_SHAPE with 2.0 gives
     * betterworldgen.setting.world_shape.2.
     */
    public String choiceKey(double value) {
        return translationKey() + "." + Math.round(value);
    }

    /**
     * Parse typed number-box text into a model value. Percent fields use the usual percent
     * convention (50 means 0.5). Empty, invalid or out-of-range input yields NaN.
     */
    public double parseEditable(String text) {
        // Text must be non-null; a percent sign is dropped and a comma becomes a decimal point, so
        // "12,5%" reads as 12.5.
        String clean = text.strip().replace("%", "").replace(',', '.');
        if (clean.isEmpty()) {
            return Double.NaN;
        }
        try {
            double parsed = Double.parseDouble(clean);
            // The range check uses the model value, so for COASTLINE (max 2.0) typing 250 gives
            // 2.5 and is rejected while 200 passes; the 1e-9 slack lets through values that land
            // on a bound only after division.
            double value = format == Format.PERCENT ? parsed / 100.0D : parsed;
            if (value < min - 1.0E-9D || value > max + 1.0E-9D) {
                return Double.NaN;
            }
            return round(value);
        } catch (NumberFormatException ignored) {
            return Double.NaN;
        }
    }

    double round(double value) {
        // Steps of 1 or more snap to multiples: WORLD_SIZE with 8000 gives 8000 / 512 = 15.625,
        // rounded to 16, times 512 = 8192.
        if (step >= 1.0D) {
            return Math.round(value / step) * step;
        }
        // Smaller steps ignore the step size and round to hundredths: 0.123 becomes 12.3, rounds
        // to 12, and ends as 0.12.
        return Math.round(value * 100.0D) / 100.0D;
    }

    @Override
    public String toString() {
        // Returns the id, so concatenation and logging show world_size instead of WORLD_SIZE.
        return id;
    }
}
