/*
 * Supplies deterministic value noise for reshaping terrain density. A coordinate hash feeds 2D and
 * 3D value noise, and fractal sums of that noise build a ridge-based mountain field and a
 * roughness field. modifyDensity adds up to three terms to a density sample: an ocean-floor depth
 * change, the difference between a custom and a default mountain field, and extra roughness in
 * legacy mode. Each term is faded in and out over a band of heights. Every value depends only on
 * seed and coordinates, so repeated calls for the same point agree.
 */
package com.daldazo.betterworldgen.worldgen;

import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenSetting;

import net.minecraft.util.Mth;

public final class GenerationSampler {
	private static final long MOUNTAIN_SALT = 3257665815644502181L;
	private static final long ROUGHNESS_SALT = -8378864009470890807L;

	private GenerationSampler() {}

	/**
	 * Maps continentalness to an ocean weight from 0 to 1. Values of -0.11 and above give 0,
	 * values of -0.56 and below give 1, and -0.335 gives 0.5.
	 */
	static double oceanFactor(double continents) {
		return Mth.clamp((-0.11D - continents) / 0.45D, 0.0D, 1.0D);
	}

	/**
	 * Both fields use the same seed and position, so the difference reflects only the config. With
	 * size, amount and height all at 1.0 it is zero, and modifyDensity then skips the mountain
	 * term.
	 */
	static double mountainDifference(long seed, int blockX, int blockZ, GenerationConfig config) {
		double vanilla = mountainField(seed, blockX, blockZ, 1.0D, 1.0D);
		double custom = mountainField(seed, blockX, blockZ, config.mountainSize(), config.mountainAmount()) * config.mountainHeight();
		return custom - vanilla;
	}

	static double modifyDensity(double density, int blockX, int blockY, int blockZ, double oceanShape, double mountainDifference, GenerationConfig config, long seed) {
		double result = density;
		// The weight rises over y 5..24 and falls over y 55..64. A depth below 1 raises density (a
		// shallower floor) and a depth above 1 lowers it. For example, depth 0.5 at full shape and
		// full weight adds 0.06.
		if (oceanShape > 0.0D && blockY > 4 && blockY < 64 && !config.isVanilla(WorldgenSetting.OCEAN_DEPTH)) {
			double depthEnvelope = smoothstep(5.0D, 24.0D, blockY) * (1.0D - smoothstep(55.0D, 64.0D, blockY));
			result += (1.0D - config.oceanDepth()) * 0.12D * oceanShape * depthEnvelope;
		}
		if (Math.abs(mountainDifference) > 0.0001D && blockY > 42) {
			// The weight fades in over y 42..70 and is 1 at y 70, because (245-70)/175 = 1. It is
			// 0.5 at y 157.5 and 0 from y 245 up, so the mountain change fades out toward the top.
			double vertical = smoothstep(42.0D, 70.0D, blockY) * Mth.clamp((245.0D - blockY) / 175.0D, 0.0D, 1.0D);
			result += mountainDifference * 0.52D * vertical;
		}
		// Extra roughness applies only in legacy mode with roughness above 1. It fades in over y
		// 30..68 and out over y 180..220, and its strength grows with roughness minus 1.
		if (config.isLegacy() && config.terrainRoughness() > 1.0D && blockY > 30 && blockY < 220) {
			double noise = fbm3(seed ^ ROUGHNESS_SALT, blockX, blockY, blockZ, 88.0D, 3);
			double band = smoothstep(30.0D, 68.0D, blockY) * (1.0D - smoothstep(180.0D, 220.0D, blockY));
			result += noise * 0.13D * (config.terrainRoughness() - 1.0D) * band;
		}
		return result;
	}

	private static double mountainField(long seed, double x, double z, double size, double amount) {
		// Size stretches the base octave over 720 blocks times size. The ridge value peaks where
		// the noise crosses zero.
		double scale = 720.0D * size;
		double ridge = 1.0D - Math.abs(fbm2(seed ^ MOUNTAIN_SALT, x, z, scale, 4));
		// More mountains lower the band: amount 2.0 gives a center of 0.45, so ridge values from
		// 0.45 to 0.70 ramp up and more ground counts as mountain. The upper edge is capped at
		// 0.99.
		double bandCenter = 0.70D - (amount - 1.0D) * 0.25D;
		return smoothstep(bandCenter, Math.min(0.99D, bandCenter + 0.25D), ridge);
	}

	/**
	 * Each octave halves both amplitude and scale, which doubles the frequency, and uses a shifted
	 * seed. Dividing by the summed amplitudes keeps the result within -1..1, the range of each
	 * octave.
	 */
	private static double fbm2(long seed, double x, double z, double scale, int octaves) {
		double sum = 0.0D;
		double amplitude = 1.0D;
		double norm = 0.0D;
		for (int octave = 0; octave < octaves; octave++) {
			sum += valueNoise2(seed + octave * 7146057691288625177L, x / scale, z / scale) * amplitude;
			norm += amplitude;
			amplitude *= 0.5D;
			scale *= 0.5D;
		}
		return sum / norm;
	}

	private static double fbm3(long seed, double x, double y, double z, double scale, int octaves) {
		double sum = 0.0D;
		double amplitude = 1.0D;
		double norm = 0.0D;
		for (int octave = 0; octave < octaves; octave++) {
			sum += valueNoise3(seed + octave * -7046029254386353131L, x / scale, y / scale, z / scale) * amplitude;
			norm += amplitude;
			amplitude *= 0.5D;
			scale *= 0.5D;
		}
		return sum / norm;
	}

	private static double valueNoise2(long seed, double x, double z) {
		int x0 = Mth.floor(x);
		int z0 = Mth.floor(z);
		double tx = fade(x - x0);
		double tz = fade(z - z0);
		// Interpolates the four hashed lattice corners along x, then along z, with faded weights.
		// The y lattice coordinate is fixed at 0 for the 2D case.
		double a = Mth.lerp(tx, hash(seed, x0, 0, z0), hash(seed, x0 + 1, 0, z0));
		double b = Mth.lerp(tx, hash(seed, x0, 0, z0 + 1), hash(seed, x0 + 1, 0, z0 + 1));
		return Mth.lerp(tz, a, b);
	}

	private static double valueNoise3(long seed, double x, double y, double z) {
		int x0 = Mth.floor(x);
		int y0 = Mth.floor(y);
		int z0 = Mth.floor(z);
		double tx = fade(x - x0);
		double ty = fade(y - y0);
		double tz = fade(z - z0);
		double x00 = Mth.lerp(tx, hash(seed, x0, y0, z0), hash(seed, x0 + 1, y0, z0));
		double x10 = Mth.lerp(tx, hash(seed, x0, y0 + 1, z0), hash(seed, x0 + 1, y0 + 1, z0));
		double x01 = Mth.lerp(tx, hash(seed, x0, y0, z0 + 1), hash(seed, x0 + 1, y0, z0 + 1));
		double x11 = Mth.lerp(tx, hash(seed, x0, y0 + 1, z0 + 1), hash(seed, x0 + 1, y0 + 1, z0 + 1));
		return Mth.lerp(tz, Mth.lerp(ty, x00, x10), Mth.lerp(ty, x01, x11));
	}

	/**
	 * Mixes the seed and lattice coordinates into 64 bits. It keeps the top 53 bits as a fraction
	 * in [0, 1) and maps that to [-1, 1).
	 */
	private static double hash(long seed, int x, int y, int z) {
		long value = seed ^ x * 7146057691288625177L ^ y * -7046029254386353131L ^ z * -4126379630918251389L;
		value ^= value >>> 27;
		value *= 4357703544722667091L;
		value ^= value >>> 33;
		value *= 2047365380309298741L;
		value ^= value >>> 27;
		return ((value >>> 11) * 0x1.0p-53D) * 2.0D - 1.0D;
	}

	private static double fade(double t) {
		// Quintic curve whose first and second derivatives are zero at 0 and 1, so interpolated
		// noise shows no creases along lattice lines.
		return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
	}

	static double smoothstep(double edge0, double edge1, double value) {
		// Equal or reversed edges become a hard step at edge1, which avoids dividing by zero or a
		// negative width. Otherwise 0.5 of the way gives 0.5 and 0.25 of the way gives 0.15625.
		if (edge1 <= edge0) return value >= edge1 ? 1.0D : 0.0D;
		double t = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0D, 1.0D);
		return t * t * (3.0D - 2.0D * t);
	}
}
