/*
 * Checks NoiseTransforms with worked numbers: vanilla as the identity, one shift or stretch per
 * setting, the soft cap on mountain offsets, band widening and coordinate scaling. It also checks
 * that GenerationSampler's density change fades in from y 42 with no jump. Each config changes a
 * single setting on VANILLA, so every other transform stays neutral.
 */
package com.daldazo.betterworldgen.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenSetting;

import org.junit.jupiter.api.Test;

class NoiseTransformsTest {
    /**
     * Tolerance for results made by arithmetic. Exact assertEquals calls without it require the
     * input back unchanged.
     */
    private static final double EPS = 1e-9;

    private static GenerationConfig with(WorldgenSetting setting, double value) {
        return GenerationConfig.VANILLA.with(setting, value);
    }

    @Test
    void vanillaSettingsLeaveEveryValueAlone() {
        GenerationConfig vanilla = GenerationConfig.VANILLA;
        assertEquals(0.0, NoiseTransforms.oceanBias(vanilla));
        // Sweeps -1.5 to 1.5 in steps of 0.01. Erosion, weirdness and beach continentalness must
        // return each value bit for bit, while offset only needs to be within EPS.
        for (double v = -1.5; v <= 1.5; v += 0.01) {
            assertEquals(v, NoiseTransforms.erosion(v, vanilla));
            assertEquals(v, NoiseTransforms.offset(v, vanilla), EPS);
            assertEquals(v, NoiseTransforms.weirdness(v, vanilla));
            assertEquals(v, NoiseTransforms.beachContinentalness(v, vanilla));
        }
        assertEquals(-7, NoiseTransforms.scaledCoordinate(-7, 1.0));
    }

    @Test
    void biasesShiftOceanAndErosion() {
        // OCEAN_AMOUNT 0.5 gives a bias of 0.16. EROSION 0.5 adds 0.2, while MOUNTAIN_AMOUNT 2.0
        // takes 0.35 off erosion.
        assertEquals(0.16, NoiseTransforms.oceanBias(with(WorldgenSetting.OCEAN_AMOUNT, 0.5)), EPS);
        assertEquals(0.1 + 0.2, NoiseTransforms.erosion(0.1, with(WorldgenSetting.EROSION, 0.5)), EPS);
        GenerationConfig mountains = with(WorldgenSetting.MOUNTAIN_AMOUNT, 2.0);
        assertEquals(0.1 - 0.35, NoiseTransforms.erosion(0.1, mountains), EPS);
        // Legacy worlds keep erosion free of the mountain amount.
        assertEquals(0.1, NoiseTransforms.erosion(0.1, mountains.withAlgorithm(GenerationConfig.ALGORITHM_LEGACY)), EPS);
    }

    @Test
    void offsetDeepensOceansAndSoftCapsMountains() {
        // OCEAN_DEPTH 2.0 lowers -0.608 by 0.1. MOUNTAIN_HEIGHT 2.0 leaves the negative offset
        // -0.3 alone but lifts 0.0 to 0.22.
        assertEquals(-0.708, NoiseTransforms.offset(-0.608, with(WorldgenSetting.OCEAN_DEPTH, 2.0)), EPS);
        GenerationConfig tall = with(WorldgenSetting.MOUNTAIN_HEIGHT, 2.0);
        assertEquals(-0.3, NoiseTransforms.offset(-0.3, tall), EPS);
        assertEquals(0.22, NoiseTransforms.offset(0.0, tall), EPS);
        // 0.5 stretches to 1.22, past the 1.1 pivot: 1.1 + 0.25 * (1 - e^-0.48).
        assertEquals(1.1 + 0.25 * (1.0 - Math.exp(-0.48)), NoiseTransforms.offset(0.5, tall), EPS);
        // Above the cap the pivot is raw itself: 1.2 stretches to 2.62 and stays above 1.2.
        assertEquals(1.2 + 0.25 * (1.0 - Math.exp(-1.42 / 0.25)), NoiseTransforms.offset(1.2, tall), EPS);
    }

    @Test
    void bandsWidenAroundRiversPeaksAndCoasts() {
        // Worked numbers: 0.1 maps to 0.05, and 0.55, the midpoint of 0.1 and 1.0, maps to 0.525,
        // the midpoint of 0.05 and 1.0. The value 1.0 stays fixed.
        assertEquals(0.05, NoiseTransforms.stretch(0.1, 0.0, 0.05, 1.0, 2.0), EPS);
        assertEquals(0.525, NoiseTransforms.stretch(0.55, 0.0, 0.05, 1.0, 2.0), EPS);
        assertEquals(1.0, NoiseTransforms.stretch(1.0, 0.0, 0.05, 1.0, 2.0), EPS);

        GenerationConfig rivers = with(WorldgenSetting.RIVER_WIDTH, 2.0);
        // RIVER_WIDTH 2.0 halves -0.1 to -0.05 but returns 1.2 exactly. PEAKS 2.0 halves offsets
        // of 0.2 around two thirds and leaves 0.3 alone.
        assertEquals(-0.05, NoiseTransforms.weirdness(-0.1, rivers), EPS);
        assertEquals(1.2, NoiseTransforms.weirdness(1.2, rivers));
        GenerationConfig peaks = with(WorldgenSetting.PEAKS, 2.0);
        double center = 2.0 / 3.0;
        assertEquals(center + 0.1, NoiseTransforms.weirdness(center + 0.2, peaks), EPS);
        assertEquals(center - 0.1, NoiseTransforms.weirdness(center - 0.2, peaks), EPS);
        assertEquals(0.3, NoiseTransforms.weirdness(0.3, peaks), EPS);

        GenerationConfig beaches = with(WorldgenSetting.BEACH_WIDTH, 2.0);
        // BEACH_WIDTH 2.0 moves -0.07 to -0.11, while -0.45 is left unchanged.
        assertEquals(-0.11, NoiseTransforms.beachContinentalness(-0.07, beaches), EPS);
        assertEquals(-0.45, NoiseTransforms.beachContinentalness(-0.45, beaches), EPS);
    }

    @Test
    void mountainChangeFadesInWithoutASeamAtY42() {
        GenerationConfig tall = with(WorldgenSetting.MOUNTAIN_HEIGHT, 2.0);
        int x = 0;
        // Steps x by 16 from 0 until seed 7 gives a mountain difference of at least 0.2, so the
        // density checks use a column that the setting clearly changes.
        while (GenerationSampler.mountainDifference(7L, x, 0, tall) < 0.2) {
            x += 16;
        }
        double diff = GenerationSampler.mountainDifference(7L, x, 0, tall);
        double below = GenerationSampler.modifyDensity(0.0, x, 42, 0, 0.0, diff, tall, 7L);
        double above = GenerationSampler.modifyDensity(0.0, x, 43, 0, 0.0, diff, tall, 7L);
        // Density is unchanged at y 42 and within 0.01 at y 43, so there is no step between them.
        // At y 70 it is 0.52 of the difference.
        assertEquals(0.0, below);
        assertEquals(0.0, above, 0.01);
        assertEquals(diff * 0.52, GenerationSampler.modifyDensity(0.0, x, 70, 0, 0.0, diff, tall, 7L), EPS);
    }

    @Test
    void scaledCoordinateRoundsToNearest() {
        // -7 scaled by 2 is -3.5 and gives -3, while 3.5 gives 4: halves round toward positive
        // infinity. A scale of 1.0 returns the coordinate itself.
        assertEquals(4, NoiseTransforms.scaledCoordinate(7, 2.0));
        assertEquals(-3, NoiseTransforms.scaledCoordinate(-7, 2.0));
    }
}
