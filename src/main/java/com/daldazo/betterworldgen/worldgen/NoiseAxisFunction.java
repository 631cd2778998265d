/*
 * Wraps one of the overworld router functions (continents, erosion, ridges, base 3D noise, offset
 * or jaggedness) and reshapes its output from the generation config. create snapshots the active
 * config forced to the current algorithm. For continents and erosion it also builds a WorldPlan
 * from that config and the world seed. When sampling, x and z may be divided by the axis's
 * coordinate scale before calling the delegate. The result then goes through the positional
 * transform, which routes continents and erosion through the plan.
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

public final class NoiseAxisFunction implements DensityFunction {
	private final Axis axis;
	private final DensityFunction delegate;
	private final GenerationConfig config;
	private final double coordinateScale;
	private final WorldPlan plan;

	public enum Axis {
		CONTINENTS,
		EROSION,
		RIDGES,
		BASE_3D,
		OFFSET,
		JAGGEDNESS
	}

	private NoiseAxisFunction(Axis axis, DensityFunction delegate, GenerationConfig config, WorldPlan plan) {
		this.axis = axis;
		this.delegate = delegate;
		this.config = config;
		this.plan = plan;
		// Horizontal coordinates are divided by this value. A continent size of 2.0 samples the
		// delegate at half of x and z, making continents twice as wide. A river frequency of 2.0
		// gives 0.5, so ridges repeat twice as often.
		this.coordinateScale = switch (axis) {
			case CONTINENTS -> config.continentSize();
			case EROSION -> config.mountainSize();
			case RIDGES -> 1.0D / config.riverFrequency();
			default -> 1.0D;
		};
	}

	public static DensityFunction create(Axis axis, DensityFunction delegate) {
		WorldgenRuntime.State state = WorldgenRuntime.active();
		GenerationConfig config = state.config().withAlgorithm(GenerationConfig.ALGORITHM_CURRENT);
		WorldPlan plan = axis == Axis.CONTINENTS || axis == Axis.EROSION ? WorldPlan.of(config, state.seed()) : null;
		boolean changed = switch (axis) {
			case CONTINENTS -> !config.isLandShapeVanilla();
			case EROSION -> !config.isVanilla(WorldgenSetting.EROSION) || !config.isVanilla(WorldgenSetting.MOUNTAIN_AMOUNT) || !config.isVanilla(WorldgenSetting.MOUNTAIN_SIZE);
			case RIDGES -> !config.isWeirdnessVanilla();
			case BASE_3D -> !config.isVanilla(WorldgenSetting.TERRAIN_ROUGHNESS);
			case OFFSET -> !config.isVanilla(WorldgenSetting.MOUNTAIN_HEIGHT) || !config.isVanilla(WorldgenSetting.OCEAN_DEPTH);
			case JAGGEDNESS -> !config.isVanilla(WorldgenSetting.MOUNTAIN_HEIGHT);
		};
		// Continents and erosion always get a plan, so only the other four axes can return null
		// here. Null tells the caller to keep the unwrapped function.
		if (!changed && plan == null) return null;
		return new NoiseAxisFunction(axis, delegate, config, plan);
	}

	/**
	 * Per-point variant that receives the unscaled x and z. Continents take the plan's value as
	 * is. Erosion adds the usual erosion bias on top of the plan's value.
	 */
	float transform(float raw, int x, int z) {
		if (this.plan != null) {
			return switch (this.axis) {
				case CONTINENTS -> (float) this.plan.continentalness(x, z, raw);
				case EROSION -> (float) NoiseTransforms.erosion(this.plan.erosion(x, z, raw), this.config);
				default -> this.transform(raw);
			};
		}
		return this.transform(raw);
	}

	/**
	 * Position-free variant used by bulk sampling and range. For example, with roughness 1.5 the
	 * base 3D noise 0.4 becomes 0.6.
	 */
	float transform(float raw) {
		return switch (this.axis) {
			case CONTINENTS -> (float) (raw + NoiseTransforms.oceanBias(this.config));
			case EROSION -> (float) NoiseTransforms.erosion(raw, this.config);
			case RIDGES -> (float) NoiseTransforms.weirdness(raw, this.config);
			case BASE_3D -> (float) (raw * this.config.terrainRoughness());
			case OFFSET -> (float) NoiseTransforms.offset(raw, this.config);
			case JAGGEDNESS -> (float) (raw * this.config.mountainHeight());
		};
	}

	@Override
	public DensitySampler compileSampler(CompileContext context) {
		return new Sampler(this, this.delegate.compileSampler(context));
	}

	public DensityFunction rewriteChildren(DfRewriteRule rewriter) {
		DensityFunction delegate = rewriter.rewrite(this.delegate);
		return delegate == this.delegate ? this : new NoiseAxisFunction(this.axis, delegate, this.config, this.plan);
	}

	@Override
	public Interval range() {
		// The plan's output depends on position, so the raw range can't be mapped through
		// transform, and fixed bounds are used instead. Continents are widened to at least
		// -1.3..1.3. Erosion's minimum is first lowered to at most -0.9, then both ends are padded
		// by 0.4.
		if (this.plan != null) {
			Interval input = this.delegate.range();
			return this.axis == Axis.CONTINENTS
				? Interval.of(Math.min(input.min(), -1.30F), Math.max(input.max(), 1.30F))
				: Interval.of(Math.min(input.min(), -0.90F) - 0.40F, input.max() + 0.40F);
		}
		// This mapping assumes the position-free transform never decreases as the raw value grows.
		return Interval.mapMonotonic(this.delegate.range(), this::transform);
	}

	@Override
	public @DensityFunction.Axes int domainAxes() {
		return this.delegate.domainAxes();
	}

	@Override
	public MapCodec<? extends DensityFunction> codec() {
		return this.delegate.codec();
	}

	private record Sampler(NoiseAxisFunction function, DensitySampler input) implements DensitySampler {
		@Override
		public float sampleValue(SamplerContext context, int x, int y, int z) {
			double scale = this.function.coordinateScale;
			float result = scale == 1.0D
				? this.input.sampleValue(context, x, y, z)
				: this.input.sampleValue(context, NoiseTransforms.scaledCoordinate(x, scale), y, NoiseTransforms.scaledCoordinate(z, scale));
			return this.function.transform(result, x, z);
		}

		@Override
		public void sampleVolume(SamplerContext context, DensityBuffer outputBuffer, DensityVolume volume) {
			// The bulk path has no per-point x and z to rescale or pass to the plan. So it is used
			// only when the scale is 1.0 and there is no plan, and every other case falls back to
			// point-by-point sampling.
			if (this.function.coordinateScale != 1.0D || this.function.plan != null) {
				DensitySampler.sampleVolumeNaive(context, outputBuffer, volume, this);
				return;
			}
			this.input.sampleVolume(context, outputBuffer, volume);
			for (int i = 0; i < outputBuffer.size(); i++) {
				outputBuffer.set(i, this.function.transform(outputBuffer.get(i)));
			}
		}
	}
}
