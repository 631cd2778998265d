/*
 * Pure numeric helpers that turn vanilla noise values into config-adjusted ones. They cover
 * constant biases for ocean and erosion, a piecewise remap of terrain offset below sea level and
 * above the mountain base, and band-stretching curves for river width, peaks and beach width.
 * Every curve returns its input unchanged when its factor is exactly 1.0, so default settings
 * reproduce the original values.
 */
package com.daldazo.betterworldgen.worldgen;

import com.daldazo.betterworldgen.GenerationConfig;

public final class NoiseTransforms {
	public static final double OCEAN_BIAS_SCALE = 0.32D;
	public static final double EROSION_BIAS_SCALE = 0.4D;
	public static final double MOUNTAIN_EROSION_SCALE = 0.35D;
	static final double MOUNTAIN_BASE_OFFSET = -0.22D;
	static final double SEA_LEVEL_OFFSET = -0.508D;
	static final double OFFSET_SOFT_CAP = 1.1D;
	static final double OFFSET_HEADROOM = 0.25D;
	static final double RIVER_BAND = 0.05D;
	static final double PEAK_CENTER = 2.0D / 3.0D;
	static final double PEAK_BAND = 0.1D;
	static final double PEAK_REACH = 1.0D / 3.0D;
	static final double COAST_CENTER = -0.15D;
	static final double COAST_BAND = 0.04D;
	static final double COAST_REACH = 0.12D;

	private NoiseTransforms() {}

	public static double oceanBias(GenerationConfig config) {
		// An ocean amount of 1.0 adds nothing. An amount of 0.5 adds 0.16 to continentalness,
		// which pushes terrain toward land.
		return (1.0D - config.oceanAmount()) * OCEAN_BIAS_SCALE;
	}

	public static double erosion(double value, GenerationConfig config) {
		double result = value + config.erosion() * EROSION_BIAS_SCALE;
		// Outside legacy mode, more mountains mean lower erosion: a mountain amount of 2.0
		// subtracts 0.35.
		if (!config.isLegacy()) result -= (config.mountainAmount() - 1.0D) * MOUNTAIN_EROSION_SCALE;
		return result;
	}

	public static double offset(double raw, GenerationConfig config) {
		// Below sea level, depth scales the distance under it: with depth 2.0, -0.608 becomes
		// -0.708.
		if (raw < SEA_LEVEL_OFFSET) return SEA_LEVEL_OFFSET + (raw - SEA_LEVEL_OFFSET) * config.oceanDepth();
		if (raw <= MOUNTAIN_BASE_OFFSET || config.mountainHeight() == 1.0D) return raw;

		double stretched = MOUNTAIN_BASE_OFFSET + (raw - MOUNTAIN_BASE_OFFSET) * config.mountainHeight();
		// Example with raw 0.5 and height 2: stretched is 1.22 and pivot is 1.1, so the result is
		// 1.1 + 0.25 × (1 − e^−0.48) ≈ 1.195. With height above 1 the result is never below raw,
		// because pivot is at least raw.
		double pivot = Math.max(OFFSET_SOFT_CAP, raw);
		if (stretched <= pivot) return stretched;

		// Above the pivot, approach pivot + OFFSET_HEADROOM asymptotically.
		return pivot + OFFSET_HEADROOM * (1.0D - Math.exp(-(stretched - pivot) / OFFSET_HEADROOM));
	}

	public static double weirdness(double value, GenerationConfig config) {
		double magnitude = Math.abs(value);
		// Magnitudes of 1 or more pass through unchanged. Below that, the river band near 0 is
		// widened, then the band around 2/3 is reshaped by peaks, and the original sign is
		// restored.
		if (magnitude >= 1.0D) return value;

		magnitude = stretch(magnitude, 0.0D, RIVER_BAND, 1.0D, config.riverWidth());
		magnitude = stretchAround(magnitude, PEAK_CENTER, PEAK_BAND, PEAK_REACH, config.peaks());
		return Math.copySign(magnitude, value);
	}

	public static double beachContinentalness(double value, GenerationConfig config) {
		return stretchAround(value, COAST_CENTER, COAST_BAND, COAST_REACH, config.beachWidth());
	}

	/**
	 * Input from start to start + band × factor is squeezed onto start to start + band, and the
	 * rest is spread linearly up to end, so the curve meets itself at both joins. Example with
	 * band 0.05, factor 2, range 0..1: 0.1 maps to 0.05, 0.55 maps to 0.525, and 1 stays 1.
	 */
	static double stretch(double value, double start, double band, double end, double factor) {
		if (factor == 1.0D) return value;
		// The widened band is capped at 95% of the range so the curve stays increasing.
		double scaledBand = Math.min(band * factor, (end - start) * 0.95D);
		double relative = value - start;
		if (relative <= scaledBand) return start + relative * band / scaledBand;
		if (value >= end) return value;
		return start + band + (relative - scaledBand) * (end - start - band) / (end - start - scaledBand);
	}

	/**
	 * Applies stretch to the distance from center, mirrored on both sides, so values within reach
	 * are reshaped and those at or beyond it are left alone.
	 */
	static double stretchAround(double value, double center, double band, double reach, double factor) {
		if (factor == 1.0D) return value;
		double relative = value - center;
		double distance = Math.abs(relative);
		if (distance >= reach) return value;
		return center + Math.copySign(stretch(distance, 0.0D, band, reach, factor), relative);
	}

	public static int scaledCoordinate(int coordinate, double scale) {
		// Rounds to the nearest integer instead of truncating: 7 at scale 2.0 gives 4, and -7
		// gives -3.
		return scale == 1.0D ? coordinate : (int) Math.round(coordinate / scale);
	}
}
