/*
 * Tests WorldPlan's designed map of continentalness and erosion. It checks that the same config
 * and seed give the same lands, lakes and map while another seed differs, that the island map is
 * deep ocean beyond its edge, and that a designed area fades back to the vanilla value outside.
 * maps() samples every plan on one grid so the plans compare array to array.
 */
package com.daldazo.betterworldgen.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldazo.betterworldgen.BuiltInPreset;
import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenSetting;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WorldPlanTest {
    private static final double EPS = 1e-9;

    /** Continentalness over a coarse grid, each column asked of every plan in turn. */
    private static double[][] maps(WorldPlan... plans) {
        // A 41 x 41 grid, 400 blocks apart, from -8000 to 8000. The vanilla input is sin(x *
        // 0.001) * 0.5, so it differs between columns.
        double[][] values = new double[plans.length][41 * 41];
        for (int i = 0; i < 41 * 41; i++) {
            int x = (i / 41 - 20) * 400, z = (i % 41 - 20) * 400;
            for (int p = 0; p < plans.length; p++) {
                values[p][i] = plans[p].continentalness(x, z, Math.sin(x * 0.001) * 0.5);
            }
        }
        return values;
    }

    @Test
    void sameSeedAndConfigGiveTheSameMap() {
        for (BuiltInPreset preset : new BuiltInPreset[] {BuiltInPreset.PANGAEA, BuiltInPreset.ISLAND_CHAINS}) {
            GenerationConfig config = preset.config();
            // Seed 42 twice must agree in lands, lakes and every sampled value. Seed 43 must
            // differ somewhere.
            WorldPlan first = new WorldPlan(config, 42L);
            WorldPlan again = new WorldPlan(config, 42L);
            WorldPlan other = new WorldPlan(config, 43L);
            assertEquals(first.lands(), again.lands());
            assertEquals(first.lakes(), again.lakes());
            double[][] maps = maps(first, again, other);
            assertTrue(Arrays.equals(maps[0], maps[1]), preset.id());
            assertFalse(Arrays.equals(maps[0], maps[2]), preset.id());
        }
        // VANILLA has no plan, so of() returns null.
        assertNull(WorldPlan.of(GenerationConfig.VANILLA, 42L));
    }

    @Test
    void islandMapIsOceanFarOutside() {
        WorldPlan plan = new WorldPlan(BuiltInPreset.ISLAND_MAP.config(), 7L);
        // 6144 wide: half 3072, edge margin max(256, 368.64); beyond 3072 + 368.64 it is all ocean.
        for (double vanilla : new double[] {-0.5, 0.2, 0.9}) {
            // 3500 lies past 3072 + 368.64 = 3440.64, so the result is DEEP_OCEAN whatever the
            // vanilla value is.
            assertEquals(WorldPlan.DEEP_OCEAN, plan.continentalness(3500, 0, vanilla), EPS);
            assertEquals(WorldPlan.DEEP_OCEAN, plan.continentalness(-9000, 20000, vanilla), EPS);
        }
    }

    @Test
    void designedAreaFadesToVanillaOutside() {
        // An area with no land: -0.9 inside, halfway to vanilla on the edge (4096), vanilla a margin (491.52) beyond.
        WorldPlan empty = new WorldPlan(GenerationConfig.VANILLA
                .with(WorldgenSetting.WORLD_SHAPE, WorldgenSetting.SHAPE_AREA)
                .with(WorldgenSetting.CONTINENT_COUNT, 0)
                .with(WorldgenSetting.ISLANDS, 0), 1L);
        assertEquals(-0.9, empty.continentalness(0, 0, 0.6), EPS);
        // On the edge the value is the midpoint of -0.9 and 0.6, which is -0.15. z = -4600 lies
        // beyond 4096 + 491.52 = 4587.52, so vanilla's 0.6 comes back.
        assertEquals((0.6 - 0.9) / 2.0, empty.continentalness(4096, 100, 0.6), EPS);
        assertEquals(0.6, empty.continentalness(100, -4600, 0.6), EPS);

        WorldPlan pangaea = new WorldPlan(BuiltInPreset.PANGAEA.config(), 1L);
        for (double vanilla : new double[] {-0.7, 0.1, 0.8}) {
            // At (7000, 3000), Pangaea passes both continentalness and erosion through unchanged.
            assertEquals(vanilla, pangaea.continentalness(7000, 3000, vanilla), EPS);
            assertEquals(vanilla, pangaea.erosion(7000, 3000, vanilla), EPS);
        }
    }
}
