/*
 * Checks how GenerationConfig reads back the compound this mod stores in level.dat. It covers a
 * missing entry, a round trip of every built-in preset, data without a version, values clamped to
 * their range and step, and designed world shapes clearing the settings they replace. Each case
 * builds the compound and passes it through load(), which wraps it the way level data is read.
 */
package com.daldazo.betterworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.serialization.Dynamic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.junit.jupiter.api.Test;

class GenerationConfigTest {
    /** Reads the mod's entry of a level.dat compound, as PrimaryLevelDataMixin does. */
    private static GenerationConfig load(CompoundTag saved) {
        CompoundTag level = new CompoundTag();
        // With no entry put, load(null) exercises the missing-key path, which must return the
        // VANILLA instance itself.
        if (saved != null) {
            level.put("BetterWorldGeneration", saved);
        }
        return GenerationConfig.fromDynamic(new Dynamic<>(NbtOps.INSTANCE, level).get("BetterWorldGeneration"));
    }

    @Test
    void absentDataIsVanillaAndSavedDataReadsBack() {
        assertSame(GenerationConfig.VANILLA, load(null));
        for (BuiltInPreset preset : BuiltInPreset.values()) {
            // Each preset is set to the legacy algorithm before saving, and the read-back config
            // must equal it.
            GenerationConfig config = preset.config().withAlgorithm(GenerationConfig.ALGORITHM_LEGACY);
            assertEquals(config, load(config.toTag()), preset.id());
        }
    }

    @Test
    void dataWithoutVersionIsLegacy() {
        CompoundTag saved = new CompoundTag();
        // Only one value is stored, with no version, so the result is vanilla with that change and
        // the legacy algorithm.
        saved.putDouble("ocean_amount", 0.5);
        GenerationConfig config = load(saved);
        assertEquals(GenerationConfig.ALGORITHM_LEGACY, config.algorithm());
        assertEquals(GenerationConfig.VANILLA.with(WorldgenSetting.OCEAN_AMOUNT, 0.5)
                .withAlgorithm(GenerationConfig.ALGORITHM_LEGACY), config);
    }

    @Test
    void savedValuesAreClampedToRangeAndStep() {
        CompoundTag saved = GenerationConfig.VANILLA.toTag();
        // Temperature 9.0 clamps down to 2.0, peaks 0.0 rises to 0.2, world_size 8000 snaps to the
        // step multiple 8192, and humidity 0.123 rounds to 0.12.
        saved.putDouble("temperature", 9.0);
        saved.putDouble("peaks", 0.0);
        saved.putDouble("world_size", 8000.0);
        saved.putDouble("humidity", 0.123);
        GenerationConfig config = load(saved);
        assertEquals(2.0, config.temperature());
        assertEquals(0.2, config.peaks());
        assertEquals(8192.0, config.get(WorldgenSetting.WORLD_SIZE));
        assertEquals(0.12, config.humidity());
    }

    @Test
    void designedWorldsResetTheReplacedSettings() {
        CompoundTag saved = GenerationConfig.VANILLA.toTag();
        // With world shape 2, which is SHAPE_AREA, the saved ocean amount, continent size,
        // mountain amount and mountain size return to vanilla, while ocean depth keeps its 2.0.
        saved.putDouble("world_shape", 2.0);
        saved.putDouble("ocean_amount", 0.5);
        saved.putDouble("continent_size", 3.0);
        saved.putDouble("mountain_amount", 2.0);
        saved.putDouble("mountain_size", 3.0);
        saved.putDouble("ocean_depth", 2.0);
        GenerationConfig config = load(saved);
        assertEquals(GenerationConfig.VANILLA.with(WorldgenSetting.WORLD_SHAPE, WorldgenSetting.SHAPE_AREA)
                .with(WorldgenSetting.OCEAN_DEPTH, 2.0), config);
    }
}
