/*
 * Fixed table of named presets, each pairing a lowercase id with a GenerationConfig built by
 * chaining with calls on VANILLA. Designed presets start from design(shape), which sets a non-zero
 * WORLD_SHAPE; the others change only continent, mountain, climate or river sliders.
 * PresetCodec.resolvePreset matches the id against user input, and translationKey derives the
 * display-name key from it. Every value passes through WorldgenSetting.clamp in
 * GenerationConfig.with, so the stored number may differ from the literal when the literal lies
 * outside a setting's range.
 */
package com.daldazo.betterworldgen;

/** The presets that ship with the mod. */
public enum BuiltInPreset {
    /** The stock game. */
    VANILLA("vanilla", GenerationConfig.VANILLA),
    /** Designed worlds. */
    PANGAEA("pangaea", design(WorldgenSetting.SHAPE_AREA)
            .with(WorldgenSetting.WORLD_SIZE, 12288)
            .with(WorldgenSetting.CONTINENT_COUNT, 1)
            .with(WorldgenSetting.CONTINENT_RADIUS, 4500)
            .with(WorldgenSetting.MOUNTAIN_RANGES, 4)
            .with(WorldgenSetting.RANGE_LENGTH, 3500)
            .with(WorldgenSetting.LAKES, 0.5)
            .with(WorldgenSetting.ISLANDS, 0.15)),
    /**
     * Same designed-area shape as PANGAEA; settings not named here, such as LAKES and ISLANDS,
     * keep their vanilla values.
     */
    CONTINENTS("continents", design(WorldgenSetting.SHAPE_AREA)
            .with(WorldgenSetting.WORLD_SIZE, 16384)
            .with(WorldgenSetting.CONTINENT_COUNT, 5)
            .with(WorldgenSetting.CONTINENT_RADIUS, 2200)
            .with(WorldgenSetting.MOUNTAIN_RANGES, 2)
            .with(WorldgenSetting.RANGE_LENGTH, 2200)),
    /**
     * Island map shape; RANGE_LENGTH is not set, so it keeps its vanilla value.
     */
    ISLAND_MAP("island_map", design(WorldgenSetting.SHAPE_ISLAND_MAP)
            .with(WorldgenSetting.WORLD_SIZE, 6144)
            .with(WorldgenSetting.CONTINENT_COUNT, 1)
            .with(WorldgenSetting.CONTINENT_RADIUS, 2000)
            .with(WorldgenSetting.MOUNTAIN_RANGES, 1)
            .with(WorldgenSetting.ISLANDS, 0.6)
            .with(WorldgenSetting.COASTLINE, 0.7)),
    /**
     * Endless shape without WORLD_SIZE or CONTINENT_COUNT, so both stay at their vanilla values;
     * each with call that would store the value already present returns the same config instead
     * of a copy.
     */
    ISLAND_CHAINS("island_chains", design(WorldgenSetting.SHAPE_ENDLESS)
            .with(WorldgenSetting.CONTINENT_RADIUS, 450)
            .with(WorldgenSetting.OCEAN_GAP, 700)
            .with(WorldgenSetting.ISLANDS, 0.8)
            .with(WorldgenSetting.MOUNTAIN_RANGES, 1)
            .with(WorldgenSetting.RANGE_LENGTH, 500)
            .with(WorldgenSetting.RANGE_WIDTH, 200)
            .with(WorldgenSetting.LAKES, 0.0)
            .with(WorldgenSetting.COASTLINE, 0.8)),
    /** Continent-scale controls only: less ocean and larger continents. */
    SUPERCONTINENT("supercontinent", GenerationConfig.VANILLA
            .with(WorldgenSetting.OCEAN_AMOUNT, 0.35)
            .with(WorldgenSetting.CONTINENT_SIZE, 2.5)),
    /** Smaller continental masses with more and deeper ocean between them. */
    ARCHIPELAGO("archipelago", GenerationConfig.VANILLA
            .with(WorldgenSetting.OCEAN_AMOUNT, 1.65)
            .with(WorldgenSetting.CONTINENT_SIZE, 0.45)
            .with(WorldgenSetting.OCEAN_DEPTH, 1.2)),
    /** More, higher and larger mountains with rougher terrain. */
    ALPINE("alpine", GenerationConfig.VANILLA
            .with(WorldgenSetting.MOUNTAIN_AMOUNT, 1.65)
            .with(WorldgenSetting.MOUNTAIN_HEIGHT, 1.7)
            .with(WorldgenSetting.MOUNTAIN_SIZE, 1.5)
            .with(WorldgenSetting.TERRAIN_ROUGHNESS, 1.35)),
    /** Fewer but higher and larger mountains. */
    GREAT_RANGES("great_ranges", GenerationConfig.VANILLA
            .with(WorldgenSetting.MOUNTAIN_AMOUNT, 0.55)
            .with(WorldgenSetting.MOUNTAIN_HEIGHT, 1.9)
            .with(WorldgenSetting.MOUNTAIN_SIZE, 2.6)),
    /**
     * Not designed, so GenerationConfig keeps all three mountain and roughness values, and any
     * non-vanilla one among them makes isVanilla false.
     */
    FLATLANDS("flatlands", GenerationConfig.VANILLA
            .with(WorldgenSetting.MOUNTAIN_AMOUNT, 0.0)
            .with(WorldgenSetting.MOUNTAIN_HEIGHT, 0.4)
            .with(WorldgenSetting.TERRAIN_ROUGHNESS, 0.15)),
    DESERT_WORLD("desert_world", GenerationConfig.VANILLA
            .with(WorldgenSetting.TEMPERATURE, 0.8)
            .with(WorldgenSetting.HUMIDITY, -0.85)
            .with(WorldgenSetting.CLIMATE_REGION_SIZE, 1.5)),
    FROZEN_WORLD("frozen_world", GenerationConfig.VANILLA
            .with(WorldgenSetting.TEMPERATURE, -0.9)
            .with(WorldgenSetting.CLIMATE_REGION_SIZE, 1.6)),
    LUSH_WORLD("lush_world", GenerationConfig.VANILLA
            .with(WorldgenSetting.HUMIDITY, 0.85)
            .with(WorldgenSetting.TEMPERATURE, 0.15)
            .with(WorldgenSetting.CLIMATE_REGION_SIZE, 1.4)),
    /** More frequent and wider rivers, with wider beaches. */
    RIVERLANDS("riverlands", GenerationConfig.VANILLA
            .with(WorldgenSetting.RIVER_FREQUENCY, 1.8)
            .with(WorldgenSetting.RIVER_WIDTH, 2.2)
            .with(WorldgenSetting.BEACH_WIDTH, 1.5)
            .with(WorldgenSetting.EROSION, 0.25)),
    HIGHLANDS("highlands", GenerationConfig.VANILLA
            .with(WorldgenSetting.EROSION, -0.6)
            .with(WorldgenSetting.PEAKS, 1.6)
            .with(WorldgenSetting.OCEAN_AMOUNT, 0.7)
            .with(WorldgenSetting.TERRAIN_ROUGHNESS, 1.2));

    private final String id;
    private final GenerationConfig config;

    /**
     * A non-zero shape makes the resulting config designed, and each later with rebuilds it
     * through the constructor, which resets every isReplacedByDesigner setting to vanilla again; a
     * designed preset therefore cannot keep a non-vanilla value for such a setting.
     */
    private static GenerationConfig design(int shape) {
        return GenerationConfig.VANILLA.with(WorldgenSetting.WORLD_SHAPE, shape);
    }

    BuiltInPreset(String id, GenerationConfig config) {
        this.id = id;
        this.config = config;
    }

    /**
     * Compared by resolvePreset with stripped, lower-cased input, so ids must stay lowercase to be
     * reachable by name.
     */
    public String id() {
        return id;
    }

    /**
     * For example ISLAND_MAP gives "betterworldgen.preset.island_map".
     */
    public String translationKey() {
        return "betterworldgen.preset." + id;
    }

    public GenerationConfig config() {
        return config;
    }
}
