/* Stand-in for the host: Minecraft's built-in overworld noises and density functions, and its router. The
   functions the router uses are registered and referenced through DensityFunctions.HolderHolder. */
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions.Ap2;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions.Constant;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions.Spline;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * A much reduced overworld; Minecraft's also registers shift, factor, cave and ore-vein functions,
 * and its router carries aquifer and vein fields as well.
 */
public final class NoiseRouterData {
    private static final ResourceKey<NormalNoise.NoiseParameters> CONTINENTALNESS_NOISE = noise("continentalness");
    private static final ResourceKey<NormalNoise.NoiseParameters> EROSION_NOISE = noise("erosion");
    private static final ResourceKey<NormalNoise.NoiseParameters> RIDGE_NOISE = noise("ridge");
    private static final ResourceKey<NormalNoise.NoiseParameters> TEMPERATURE_NOISE = noise("temperature");
    private static final ResourceKey<NormalNoise.NoiseParameters> VEGETATION_NOISE = noise("vegetation");
    private static final ResourceKey<NormalNoise.NoiseParameters> JAGGED_NOISE = noise("jagged");
    private static final ResourceKey<NormalNoise.NoiseParameters> BASE_3D_NOISE = noise("base_3d_noise");

    private NoiseRouterData() {}

    private static ResourceKey<NormalNoise.NoiseParameters> noise(String path) {
        return ResourceKey.create(Registries.NOISE, Identifier.withDefaultNamespace(path));
    }

    /**
     * Only seven noises; Minecraft's noise registry holds many more, such as cave, aquifer and
     * ore-vein noises.
     */
    public static void bootstrapNoises(Registry<NormalNoise.NoiseParameters> noises) {
        noises.register(CONTINENTALNESS_NOISE, new NormalNoise.NoiseParameters(-11, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0));
        noises.register(EROSION_NOISE, new NormalNoise.NoiseParameters(-10, 1.0, 1.0, 0.0, 1.0, 1.0));
        noises.register(RIDGE_NOISE, new NormalNoise.NoiseParameters(-9, 1.0, 2.0, 1.0, 0.0, 0.0));
        noises.register(TEMPERATURE_NOISE, new NormalNoise.NoiseParameters(-11, 1.5, 0.0, 1.0, 0.0, 0.0));
        noises.register(VEGETATION_NOISE, new NormalNoise.NoiseParameters(-10, 1.0, 1.0, 0.0, 0.0));
        noises.register(JAGGED_NOISE, new NormalNoise.NoiseParameters(-6, 1.0, 1.0, 1.0));
        noises.register(BASE_3D_NOISE, new NormalNoise.NoiseParameters(-7, 1.0, 1.0, 1.0));
    }

    /** Registers the overworld functions and returns the overworld router built from them. */
    public static NoiseRouter overworld(Registry<DensityFunction> functions) {
        // Plain unshifted noise at xz scale 1; Minecraft builds its climate functions from shifted
        // noise sampled at xz scale 0.25.
        DensityFunction continents = register(functions, "continents", new DensityFunctions.Noise(CONTINENTALNESS_NOISE, 1.0D, 0.0D));
        DensityFunction erosion = register(functions, "erosion", new DensityFunctions.Noise(EROSION_NOISE, 1.0D, 0.0D));
        DensityFunction ridges = register(functions, "ridges", new DensityFunctions.Noise(RIDGE_NOISE, 1.0D, 0.0D));
        DensityFunction temperature = register(functions, "temperature", new DensityFunctions.Noise(TEMPERATURE_NOISE, 1.0D, 0.0D));
        DensityFunction vegetation = register(functions, "vegetation", new DensityFunctions.Noise(VEGETATION_NOISE, 1.0D, 0.0D));
        // Minecraft's base_3d_noise is its old blended noise, not half of a normal noise.
        DensityFunction base3d = register(functions, "base_3d_noise",
            new Ap2(Ap2.Type.MUL, new Constant(0.5F), new DensityFunctions.Noise(BASE_3D_NOISE, 1.0D, 1.0D)));
        DensityFunction offset = register(functions, "offset", offset(continents, erosion));
        DensityFunction jaggedness = register(functions, "jaggedness", jaggedness(continents, erosion, ridges));
        // Depth: 1.5 at the bottom, -1.5 at the top, plus the offset; 0 at the terrain's base surface.
        DensityFunction depth = new Ap2(Ap2.Type.ADD, new DensityFunctions.YClampedGradient(-64, 320, 1.5F, -1.5F), offset);
        DensityFunction jagged = new Ap2(Ap2.Type.MUL, jaggedness,
            new Ap2(Ap2.Type.ADD, new Constant(0.6F), new DensityFunctions.Noise(JAGGED_NOISE, 1.0D, 0.0D)));
        // Minecraft's final density also shapes terrain with the factor, squeeze, top and bottom
        // slides, caves, interpolation and blending.
        DensityFunction finalDensity = new Ap2(Ap2.Type.ADD,
            new Ap2(Ap2.Type.MUL, new Constant(4.0F), new Ap2(Ap2.Type.ADD, depth, jagged)), base3d);
        return new NoiseRouter(temperature, vegetation, continents, erosion, depth, ridges, finalDensity);
    }

    private static DensityFunction register(Registry<DensityFunction> functions, String name, DensityFunction function) {
        ResourceKey<DensityFunction> key = ResourceKey.create(Registries.DENSITY_FUNCTION, Identifier.withDefaultNamespace("overworld/" + name));
        Holder<DensityFunction> holder = functions.register(key, function);
        return new DensityFunctions.HolderHolder(holder);
    }

    /**
     * Terrain base height: an offset of -0.508 puts the surface at sea level, each 1/128 more one block higher.
     * Oceans deepen away from the coast, and inland the land rises where erosion is low.
     */
    private static DensityFunction offset(DensityFunction continents, DensityFunction erosion) {
        return spline(continents,
            p(-1.05F, c(-0.80F)),
            p(-0.455F, c(-0.72F)),
            p(-0.19F, c(-0.60F)),
            p(-0.11F, c(-0.49F)),
            p(0.03F, inland(erosion, 0.5F)),
            p(0.3F, inland(erosion, 1.0F)));
    }

    private static DensityFunction inland(DensityFunction erosion, float scale) {
        return spline(erosion,
            p(-1.0F, c(-0.48F + 0.83F * scale)),
            p(-0.78F, c(-0.48F + 0.73F * scale)),
            p(-0.375F, c(-0.48F + 0.38F * scale)),
            p(-0.2225F, c(-0.48F + 0.23F * scale)),
            p(0.05F, c(-0.48F + 0.10F * scale)),
            p(0.45F, c(-0.48F + 0.05F * scale)),
            p(1.0F, c(-0.48F + 0.01F * scale)));
    }

    /** Jaggedness: peaks where erosion is low, highest where the ridges are near +-2/3. */
    private static DensityFunction jaggedness(DensityFunction continents, DensityFunction erosion, DensityFunction ridges) {
        return spline(continents,
            p(-0.11F, c(0.0F)),
            p(0.03F, spline(erosion,
                p(-1.0F, peaks(ridges, 0.6F)),
                p(-0.78F, peaks(ridges, 0.3F)),
                p(-0.5F, c(0.0F)))));
    }

    private static DensityFunction peaks(DensityFunction ridges, float height) {
        return spline(ridges,
            p(-1.0F, c(0.2F * height)),
            p(-0.667F, c(height)),
            p(-0.3F, c(0.0F)),
            p(0.3F, c(0.0F)),
            p(0.667F, c(height)),
            p(1.0F, c(0.2F * height)));
    }

    private static DensityFunction c(float value) {
        return new Constant(value);
    }

    /**
     * Points carry no derivative here; Minecraft's spline points also take a slope.
     */
    private static Spline.Point p(float location, DensityFunction value) {
        return new Spline.Point(location, value);
    }

    private static DensityFunction spline(DensityFunction coordinate, Spline.Point... points) {
        return new Spline(new Spline.Coordinate(coordinate), List.of(points));
    }
}
