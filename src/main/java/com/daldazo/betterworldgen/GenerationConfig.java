/*
 * Holds one immutable set of world-generation slider values plus the noise-algorithm version, and
 * answers the questions the generator asks about it. The constructor normalises designed worlds
 * and caches the derived flags (overall vanilla, land shape, mountains, weirdness) and the hash,
 * so those getters only read fields. New configs come from with and withAlgorithm, which return
 * this when nothing changes. toTag and fromDynamic persist a config by setting id, and summary
 * formats the non-vanilla values for logs.
 */
package com.daldazo.betterworldgen;

import com.mojang.serialization.OptionalDynamic;

import java.util.Arrays;
import java.util.Locale;
import java.util.StringJoiner;

import net.minecraft.nbt.CompoundTag;

/**
 * Immutable world-generation settings.
 *
 * <p>Every setting lives in a flat {@code double[]} indexed by {@link WorldgenSetting#ordinal()},
 * together with the version of the noise algorithm the world was created with.
 */
public final class GenerationConfig {
    /**
     * fromDynamic assigns this when a saved tag has no Version entry.
     */
    public static final int ALGORITHM_LEGACY = 1;
    public static final int ALGORITHM_CURRENT = 2;

    public static final GenerationConfig VANILLA = new GenerationConfig(vanillaValues(), ALGORITHM_CURRENT);

    /**
     * withAlgorithm shares this array with the new instance; nothing writes to it after
     * construction, and the designed reset rewrites only values it already reset, so the sharing
     * is not observable.
     */
    private final double[] values;
    private final int algorithm;
    private final boolean vanilla;
    private final boolean designed;
    private final boolean landShapeVanilla;
    private final boolean mountainsVanilla;
    private final boolean weirdnessVanilla;
    /**
     * Precomputed from the same two inputs equals compares, so hashCode stays consistent with
     * equals.
     */
    private final int hash;

    private GenerationConfig(double[] values, int algorithm) {
        // A designed world replaces some settings; those are reset to their vanilla values.
        this.designed = Math.round(values[WorldgenSetting.WORLD_SHAPE.ordinal()]) != WorldgenSetting.SHAPE_CLASSIC;
        if (designed) {
            // Writes into the passed array, so callers hand in a fresh one: with clones, and
            // vanillaValues allocates.
            for (WorldgenSetting setting : WorldgenSetting.all()) {
                if (setting.isReplacedByDesigner()) {
                    values[setting.ordinal()] = setting.vanilla();
                }
            }
        }

        this.values = values;
        this.algorithm = algorithm;
        // Designer settings don't count here; a designed world is never vanilla.
        this.vanilla = !designed && allVanilla(values, WorldgenSetting.all().stream().filter(s -> !s.isDesigner())
                .toArray(WorldgenSetting[]::new));
        this.landShapeVanilla = allVanilla(values, WorldgenSetting.OCEAN_AMOUNT, WorldgenSetting.CONTINENT_SIZE);
        this.mountainsVanilla = allVanilla(values,
                WorldgenSetting.MOUNTAIN_AMOUNT, WorldgenSetting.MOUNTAIN_HEIGHT, WorldgenSetting.MOUNTAIN_SIZE);
        this.weirdnessVanilla = allVanilla(values,
                WorldgenSetting.RIVER_FREQUENCY, WorldgenSetting.RIVER_WIDTH, WorldgenSetting.PEAKS);
        this.hash = 31 * Arrays.hashCode(values) + algorithm;
    }

    private static double[] vanillaValues() {
        double[] values = new double[WorldgenSetting.all().size()];
        for (WorldgenSetting setting : WorldgenSetting.all()) {
            values[setting.ordinal()] = setting.vanilla();
        }
        return values;
    }

    private static boolean allVanilla(double[] values, WorldgenSetting... settings) {
        for (WorldgenSetting setting : settings) {
            // The per-setting test is left to WorldgenSetting.isVanilla; with no settings given
            // the method returns true.
            if (!setting.isVanilla(values[setting.ordinal()])) {
                return false;
            }
        }
        return true;
    }

    public double get(WorldgenSetting setting) {
        return values[setting.ordinal()];
    }

    /** Returns a copy with one setting changed, or {@code this} when the value is unchanged. */
    public GenerationConfig with(WorldgenSetting setting, double value) {
        // Clamping comes first, so a value above the range that clamps to the maximum already
        // stored returns this unchanged.
        double clamped = setting.clamp(value);
        if (clamped == values[setting.ordinal()]) return this;
        // Copied so this instance's array stays untouched.
        double[] copy = values.clone();
        copy[setting.ordinal()] = clamped;
        return new GenerationConfig(copy, algorithm);
    }

    public GenerationConfig withAlgorithm(int algorithm) {
        return algorithm == this.algorithm ? this : new GenerationConfig(values, algorithm);
    }

    public int algorithm() {
        return algorithm;
    }

    public boolean isLegacy() {
        // Uses <=, so a version of 0 or below also counts as legacy.
        return algorithm <= ALGORITHM_LEGACY;
    }

    // Named accessors over the array.

    public double oceanAmount() { return get(WorldgenSetting.OCEAN_AMOUNT); }
    public double continentSize() { return get(WorldgenSetting.CONTINENT_SIZE); }
    public double oceanDepth() { return get(WorldgenSetting.OCEAN_DEPTH); }
    public double beachWidth() { return get(WorldgenSetting.BEACH_WIDTH); }
    public double riverFrequency() { return get(WorldgenSetting.RIVER_FREQUENCY); }
    public double riverWidth() { return get(WorldgenSetting.RIVER_WIDTH); }
    public double mountainAmount() { return get(WorldgenSetting.MOUNTAIN_AMOUNT); }
    public double mountainHeight() { return get(WorldgenSetting.MOUNTAIN_HEIGHT); }
    public double mountainSize() { return get(WorldgenSetting.MOUNTAIN_SIZE); }
    public double terrainRoughness() { return get(WorldgenSetting.TERRAIN_ROUGHNESS); }
    public double erosion() { return get(WorldgenSetting.EROSION); }
    public double peaks() { return get(WorldgenSetting.PEAKS); }
    public double temperature() { return get(WorldgenSetting.TEMPERATURE); }
    public double humidity() { return get(WorldgenSetting.HUMIDITY); }
    public double climateRegionSize() { return get(WorldgenSetting.CLIMATE_REGION_SIZE); }

    /** True when the world is not designed and every non-designer setting is at its vanilla value. */
    public boolean isVanilla() {
        return vanilla;
    }

    /** True when a world shape is selected. */
    public boolean isDesigned() {
        return designed;
    }

    /** The selected world shape; zero when the world is not designed. */
    public int worldShape() {
        return (int) Math.round(get(WorldgenSetting.WORLD_SHAPE));
    }

    /** True when no land-shape setting diverges from vanilla. */
    public boolean isLandShapeVanilla() {
        return landShapeVanilla;
    }

    /** True when no mountain setting diverges from vanilla. */
    public boolean areMountainsVanilla() {
        return mountainsVanilla;
    }

    /** True when no river or peaks setting diverges from vanilla. */
    public boolean isWeirdnessVanilla() {
        return weirdnessVanilla;
    }

    /** True when {@code setting} is at its vanilla value. */
    public boolean isVanilla(WorldgenSetting setting) {
        return setting.isVanilla(get(setting));
    }

    /** True for legacy worlds whose ocean depth, mountains or roughness diverge from vanilla. */
    public boolean needsTerrainWrapper() {
        // Only legacy worlds qualify; a current-algorithm config returns false whatever its
        // values.
        return isLegacy() && !vanilla
                && (!isVanilla(WorldgenSetting.OCEAN_DEPTH)
                || !mountainsVanilla
                || !isVanilla(WorldgenSetting.TERRAIN_ROUGHNESS));
    }

    // Persistence.

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        // Read back under the same key by fromDynamic.
        tag.putInt("Version", algorithm);
        for (WorldgenSetting setting : WorldgenSetting.all()) {
            // Keyed by setting id, so renaming an id makes older saves fall back to that setting's
            // vanilla value on load.
            tag.putDouble(setting.id(), get(setting));
        }
        return tag;
    }

    /**
     * Reads a config persisted by {@link #toTag()}.
     *
     * <p>Missing data gives vanilla, a missing version the legacy algorithm, and missing settings
     * their vanilla values.
     */
    public static <T> GenerationConfig fromDynamic(OptionalDynamic<T> dynamic) {
        // Absent data gives VANILLA with the current algorithm, while data present without a
        // Version gives legacy: a tag holding only one setting loads as algorithm 1 with every
        // other setting vanilla.
        if (dynamic.result().isEmpty()) {
            return VANILLA;
        }
        GenerationConfig config = VANILLA.withAlgorithm(dynamic.get("Version").asInt(ALGORITHM_LEGACY));
        for (WorldgenSetting setting : WorldgenSetting.all()) {
            // Each value goes through with, so saved numbers are clamped to the setting's range
            // and, in a designed world, replaced settings are reset again.
            config = config.with(setting, dynamic.get(setting.id()).asDouble(setting.vanilla()));
        }
        return config;
    }

    public String summary() {
        // Vanilla configs print just "Vanilla", without the algorithm suffix.
        if (vanilla) return "Vanilla";
        StringJoiner joiner = new StringJoiner(", ");
        for (WorldgenSetting setting : WorldgenSetting.all()) {
            // Designer settings only matter for designed worlds.
            if (setting.isDesigner() && !designed) continue;
            if (isVanilla(setting)) continue;
            // Produces entries of the form id=display value joined by ", ", followed by "
            // (algorithm 2)" for a current config.
            joiner.add(setting.id() + "=" + setting.formatDisplay(get(setting)));
        }
        return joiner + String.format(Locale.ROOT, " (algorithm %d)", algorithm);
    }

    /** Equal when the algorithm and every setting match. */
    @Override
    public boolean equals(Object other) {
        // Two configs with identical sliders but different algorithms are unequal here; sameValues
        // ignores the algorithm.
        return other instanceof GenerationConfig config
                && config.algorithm == algorithm
                && Arrays.equals(config.values, values);
    }

    /** True when every slider matches, ignoring the algorithm a world was built with. */
    public boolean sameValues(GenerationConfig other) {
        return Arrays.equals(other.values, values);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return "GenerationConfig[" + summary() + "]";
    }
}
