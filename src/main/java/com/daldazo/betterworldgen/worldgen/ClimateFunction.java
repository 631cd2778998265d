/*
 * Wraps a climate density function (temperature, humidity, or the continentalness used for
 * beaches) so that its samples are shifted or reshaped by the active generation config.
 * compileSampler reads the config from the active runtime state. If no setting relevant to this
 * kind differs from vanilla, it returns the input's own sampler unchanged. Otherwise it returns a
 * sampler that may rescale x and z first and then applies transform. range also reads the config,
 * so the runtime state must be active whenever either method is called.
 */
package com.daldazo.betterworldgen.worldgen;

import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenRuntime;
import com.daldazo.betterworldgen.WorldgenSetting;
import com.mojang.serialization.MapCodec;

import net.minecraft.util.Interval;
import net.minecraft.world.level.levelgen.densityfunction.DensityBuffer;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensitySampler;
import net.minecraft.world.level.levelgen.densityfunction.DensityVolume;
import net.minecraft.world.level.levelgen.densityfunction.DfRewriteRule;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public record ClimateFunction(Kind kind, DensityFunction input) implements DensityFunction {
	public enum Kind {
		TEMPERATURE,
		HUMIDITY,
		BEACH
	}

	public static DensityFunction wrap(Kind kind, DensityFunction input) {
		return new ClimateFunction(kind, input);
	}

	private static GenerationConfig config() {
		return WorldgenRuntime.active().config();
	}

	/**
	 * True when any setting that feeds this kind differs from vanilla. Temperature and humidity
	 * also count the climate region size, because it drives their coordinate scaling.
	 */
	private boolean changes(GenerationConfig config) {
		return switch (this.kind) {
			case TEMPERATURE -> !config.isVanilla(WorldgenSetting.TEMPERATURE) || !config.isVanilla(WorldgenSetting.CLIMATE_REGION_SIZE);
			case HUMIDITY -> !config.isVanilla(WorldgenSetting.HUMIDITY) || !config.isVanilla(WorldgenSetting.CLIMATE_REGION_SIZE);
			case BEACH -> !config.isVanilla(WorldgenSetting.BEACH_WIDTH);
		};
	}

	/**
	 * Temperature and humidity add the config value times 0.65, so a temperature setting of 1.0
	 * turns a raw -0.2 into 0.45. Beach values go through the coast band stretch instead.
	 */
	static float transform(Kind kind, GenerationConfig config, float raw) {
		return switch (kind) {
			case TEMPERATURE -> (float) (raw + config.temperature() * 0.65D);
			case HUMIDITY -> (float) (raw + config.humidity() * 0.65D);
			case BEACH -> (float) NoiseTransforms.beachContinentalness(raw, config);
		};
	}

	@Override
	public DensitySampler compileSampler(CompileContext context) {
		GenerationConfig config = config();
		DensitySampler delegate = this.input.compileSampler(context);
		if (!this.changes(config)) return delegate;
		// Beach sampling never rescales coordinates. For temperature and humidity, a region size
		// of 2.0 samples the input at half the x and z, which makes regions twice as wide.
		double scale = this.kind == Kind.BEACH ? 1.0D : config.climateRegionSize();
		return new Sampler(this.kind, config, scale, delegate);
	}

	/**
	 * Returns this same instance when the rewritten child is identical, so rewriting an untouched
	 * tree allocates nothing.
	 */
	public DensityFunction rewriteChildren(DfRewriteRule rewriter) {
		DensityFunction input = rewriter.rewrite(this.input);
		return input == this.input ? this : new ClimateFunction(this.kind, input);
	}

	@Override
	public Interval range() {
		GenerationConfig config = config();
		// Maps the input's bounds through transform, which relies on transform never decreasing.
		// The additive shifts keep that, and the beach stretch is piecewise increasing.
		return Interval.mapMonotonic(this.input.range(), value -> transform(this.kind, config, value));
	}

	@Override
	public @DensityFunction.Axes int domainAxes() {
		return this.input.domainAxes();
	}

	@Override
	public MapCodec<? extends DensityFunction> codec() {
		return this.input.codec();
	}

	private record Sampler(Kind kind, GenerationConfig config, double scale, DensitySampler input) implements DensitySampler {
		@Override
		public float sampleValue(SamplerContext context, int x, int y, int z) {
			float result = this.scale == 1.0D
				? this.input.sampleValue(context, x, y, z)
				: this.input.sampleValue(context, NoiseTransforms.scaledCoordinate(x, this.scale), y, NoiseTransforms.scaledCoordinate(z, this.scale));
			return transform(this.kind, this.config, result);
		}

		@Override
		public void sampleVolume(SamplerContext context, DensityBuffer outputBuffer, DensityVolume volume) {
			// Rescaled coordinates no longer line up with the volume's grid, so each point is
			// sampled singly through sampleValue. When the scale is 1.0, the input fills the
			// buffer in bulk and each entry is transformed in place.
			if (this.scale != 1.0D) {
				DensitySampler.sampleVolumeNaive(context, outputBuffer, volume, this);
				return;
			}
			this.input.sampleVolume(context, outputBuffer, volume);
			for (int i = 0; i < outputBuffer.size(); i++) {
				outputBuffer.set(i, transform(this.kind, this.config, outputBuffer.get(i)));
			}
		}
	}
}
