/*
 * Bends vanilla terrain density and climate sampling toward a GenerationConfig, and produces cheap
 * map-preview samples from its own noise. modifyDensity adds ocean-depth, mountain and roughness
 * corrections, each limited to a vertical band; sampleClimate rescales horizontal coordinates and
 * offsets the climate target point. Both return the vanilla result untouched when the config is
 * vanilla, while preview always computes its own fields. All noise comes from one seeded stack:
 * hash feeds valueNoise2/3, fbm2/3 sum these over halving octaves, and mountainField turns fbm2
 * into ridges.
 */
package com.daldazo.betterworldgen;

import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Climate;

public final class GenerationSampler {
    /**
     * Each salt is XORed with the seed so every field draws separate noise; TEMPERATURE_SALT and
     * HUMIDITY_SALT also serve as octave offsets in fbm and as lattice multipliers in hash.
     */
    private static final long CONTINENT_SALT = 0x4D595DF4D0F33173L;
    private static final long MOUNTAIN_SALT = 0x2D358DCCAA6C78A5L;
    private static final long ROUGHNESS_SALT = 0x8BB84B93962EACC9L;
    private static final long TEMPERATURE_SALT = 0x632BE59BD9B4E019L;
    private static final long HUMIDITY_SALT = 0x9E3779B97F4A7C15L;

    private GenerationSampler() {
    }

    public static double modifyDensity(double vanillaDensity, int x, int y, int z, double continentalness, GenerationConfig config, long seed) {
        if (config.isVanilla()) {
            return vanillaDensity;
        }

        double result = vanillaDensity;

        // oceanFactor is 0 at continentalness -0.11 and reaches 1 at -0.56 or below. Example:
        // oceanDepth 2.0, continentalness -0.56, y 30 (envelope 1) adds -0.12 to density.
        if (Math.abs(config.oceanDepth() - 1.0D) > 1.0E-3D && y > 4 && y < 64) {
            double oceanFactor = Mth.clamp((-0.11D - continentalness) / 0.45D, 0.0D, 1.0D);
            double depthEnvelope = smoothstep(5.0D, 24.0D, y) * (1.0D - smoothstep(55.0D, 64.0D, y));
            result += (1.0D - config.oceanDepth()) * 0.12D * oceanFactor * depthEnvelope;
        }

        // Only the difference from the default-settings ridge field is applied, so mountain
        // settings of 1.0 add nothing; the effect fades in over y 42 to 70 and falls linearly to
        // zero at y 245.
        double vanillaRidge = mountainField(seed, x, z, 1.0D, 1.0D);
        double requestedRidge = mountainField(seed, x, z, config.mountainSize(), config.mountainAmount()) * config.mountainHeight();
        double mountainDifference = requestedRidge - vanillaRidge;
        if (Math.abs(mountainDifference) > 1.0E-4D && y > 42) {
            double verticalEnvelope = smoothstep(42.0D, 70.0D, y) * Mth.clamp((245.0D - y) / 175.0D, 0.0D, 1.0D);
            result += mountainDifference * 0.52D * verticalEnvelope;
        }

        // Roughness only adds detail above 1.0, ramping in over y 30 to 68 and out over 180 to
        // 220.
        if (config.terrainRoughness() > 1.0D && y > 30 && y < 220) {
            double detail = fbm3(seed ^ ROUGHNESS_SALT, x, y, z, 88.0D, 3);
            double terrainBand = smoothstep(30.0D, 68.0D, y) * (1.0D - smoothstep(180.0D, 220.0D, y));
            result += detail * 0.13D * (config.terrainRoughness() - 1.0D) * terrainBand;
        }

        return result;
    }

    public static Climate.TargetPoint sampleClimate(Climate.Sampler sampler, int x, int y, int z, GenerationConfig config) {
        if (config.isVanilla()) {
            return sampler.sample(x, y, z);
        }

        // Larger climateRegionSize widens climate regions; continentalness is sampled a second
        // time at continent-size scaling only when the two sizes differ by more than 0.001.
        int climateX = scaledCoordinate(x, config.climateRegionSize());
        int climateZ = scaledCoordinate(z, config.climateRegionSize());
        Climate.TargetPoint climate = sampler.sample(climateX, y, climateZ);
        long continentalness = climate.continentalness();
        if (Math.abs(config.continentSize() - config.climateRegionSize()) > 1.0E-3D) {
            Climate.TargetPoint landShape = sampler.sample(
                scaledCoordinate(x, config.continentSize()),
                y,
                scaledCoordinate(z, config.continentSize())
            );
            continentalness = landShape.continentalness();
        }

        // Config offsets are scaled by 0.65 and quantized into Climate's fixed-point units before
        // adding; mountainAmount 2.0 subtracts quantizeCoord(0.22) from erosion.
        long temperature = climate.temperature() + Climate.quantizeCoord((float) (config.temperature() * 0.65D));
        long humidity = climate.humidity() + Climate.quantizeCoord((float) (config.humidity() * 0.65D));
        continentalness += Climate.quantizeCoord((float) ContinentalnessDensityFunction.oceanBias(config));
        long erosion = climate.erosion() - Climate.quantizeCoord((float) ((config.mountainAmount() - 1.0D) * 0.22D));
        return new Climate.TargetPoint(temperature, humidity, continentalness, erosion, climate.depth(), climate.weirdness());
    }

    public record PreviewPoint(double height, double temperature, double humidity, double continentalness, double mountain) {
    }

    public static PreviewPoint preview(long seed, double mapX, double mapZ, GenerationConfig config) {
        // Ocean bias here is 0.58 per unit of oceanAmount, not 0.32; mountain coordinates are
        // multiplied by 58 so the 720-scale ridge noise fits map units.
        double continent = fbm2(seed ^ CONTINENT_SALT, mapX, mapZ, 22.0D * config.continentSize(), 4) + (1.0D - config.oceanAmount()) * 0.58D;
        double mountain = mountainField(seed, mapX * 58.0D, mapZ * 58.0D, config.mountainSize(), config.mountainAmount());
        double roughness = fbm2(seed ^ ROUGHNESS_SALT, mapX, mapZ, 2.8D, 3) * config.terrainRoughness();
        // Example: flat continent, no mountain and no roughness give height 61; a full ridge at
        // mountainHeight 1 adds 62.
        double height = 61.0D + continent * 25.0D + mountain * 62.0D * config.mountainHeight() + roughness * 5.0D;
        double temperature = fbm2(seed ^ TEMPERATURE_SALT, mapX, mapZ, 9.0D * config.climateRegionSize(), 3) + config.temperature();
        double humidity = fbm2(seed ^ HUMIDITY_SALT, mapX, mapZ, 8.0D * config.climateRegionSize(), 3) + config.humidity();
        return new PreviewPoint(height, temperature, humidity, continent, mountain);
    }

    private static int scaledCoordinate(int coordinate, double scale) {
        return (int) Math.round(coordinate / scale);
    }

    private static double mountainField(long seed, double x, double z, double size, double amount) {
        // Ridge is 1 - |fbm|, peaking where the noise crosses zero. amount 1 maps ridge 0.70..0.95
        // to 0..1; amount 2 lowers this to 0.45..0.70, so more ground counts as mountain.
        double ridge = 1.0D - Math.abs(fbm2(seed ^ MOUNTAIN_SALT, x, z, 720.0D * size, 4));
        double threshold = 0.70D - (amount - 1.0D) * 0.25D;
        return smoothstep(threshold, Math.min(0.99D, threshold + 0.25D), ridge);
    }

    private static double fbm2(long seed, double x, double z, double scale, int octaves) {
        double sum = 0.0D;
        double amplitude = 1.0D;
        double normalization = 0.0D;
        for (int octave = 0; octave < octaves; octave++) {
            // Each octave halves amplitude and scale and offsets the seed; dividing by the summed
            // amplitudes (1.875 for four octaves) keeps the result within [-1, 1].
            sum += valueNoise2(seed + octave * TEMPERATURE_SALT, x / scale, z / scale) * amplitude;
            normalization += amplitude;
            amplitude *= 0.5D;
            scale *= 0.5D;
        }
        return sum / normalization;
    }

    private static double fbm3(long seed, double x, double y, double z, double scale, int octaves) {
        double sum = 0.0D;
        double amplitude = 1.0D;
        double normalization = 0.0D;
        for (int octave = 0; octave < octaves; octave++) {
            sum += valueNoise3(seed + octave * HUMIDITY_SALT, x / scale, y / scale, z / scale) * amplitude;
            normalization += amplitude;
            amplitude *= 0.5D;
            scale *= 0.5D;
        }
        return sum / normalization;
    }

    private static double valueNoise2(long seed, double x, double z) {
        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        double tx = fade(x - x0);
        double tz = fade(z - z0);
        // Bilinear blend of hashed corners on the y=0 lattice; at integer coordinates it returns
        // the corner hash exactly.
        double lowerZ = Mth.lerp(tx, hash(seed, x0, 0, z0), hash(seed, x0 + 1, 0, z0));
        double upperZ = Mth.lerp(tx, hash(seed, x0, 0, z0 + 1), hash(seed, x0 + 1, 0, z0 + 1));
        return Mth.lerp(tz, lowerZ, upperZ);
    }

    private static double valueNoise3(long seed, double x, double y, double z) {
        int x0 = Mth.floor(x);
        int y0 = Mth.floor(y);
        int z0 = Mth.floor(z);
        double tx = fade(x - x0);
        double ty = fade(y - y0);
        double tz = fade(z - z0);
        // Trilinear version of valueNoise2: four x-blends, then y, then z.
        double z00 = Mth.lerp(tx, hash(seed, x0, y0, z0), hash(seed, x0 + 1, y0, z0));
        double z10 = Mth.lerp(tx, hash(seed, x0, y0 + 1, z0), hash(seed, x0 + 1, y0 + 1, z0));
        double z01 = Mth.lerp(tx, hash(seed, x0, y0, z0 + 1), hash(seed, x0 + 1, y0, z0 + 1));
        double z11 = Mth.lerp(tx, hash(seed, x0, y0 + 1, z0 + 1), hash(seed, x0 + 1, y0 + 1, z0 + 1));
        return Mth.lerp(tz, Mth.lerp(ty, z00, z10), Mth.lerp(ty, z01, z11));
    }

    // Mixes a lattice point into a pseudo-random value in [-1, 1).
    private static double hash(long seed, int x, int y, int z) {
        long hashed = seed ^ x * TEMPERATURE_SALT ^ y * HUMIDITY_SALT ^ z * 0xC6BC279692B5CC83L;
        // Multiply and xor-shift rounds spread every input bit; shifting right by 11 keeps the top
        // 53 bits for the fraction.
        hashed ^= hashed >>> 27;
        hashed *= 0x3C79AC492BA7B653L;
        hashed ^= hashed >>> 33;
        hashed *= 0x1C69B3F74AC4AE35L;
        hashed ^= hashed >>> 27;
        return ((hashed >>> 11) * 1.1102230246251565E-16D) * 2.0D - 1.0D;
    }

    private static double fade(double value) {
        // Quintic 6t^5 - 15t^4 + 10t^3, whose first and second derivatives are zero at 0 and 1.
        return value * value * value * (value * (value * 6.0D - 15.0D) + 10.0D);
    }

    private static double smoothstep(double edge0, double edge1, double value) {
        // Reversed or equal edges turn into a hard step at edge1; mountainField hits this once its
        // threshold reaches 0.99.
        if (edge1 <= edge0) {
            return value >= edge1 ? 1.0D : 0.0D;
        }
        double t = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0D, 1.0D);
        return t * t * (3.0D - 2.0D * t);
    }
}
