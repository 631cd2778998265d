/*
 * Decides which vanilla overworld density-function references are wrapped by NoiseAxisFunction.
 * Holders are matched by the string form of their resource key, covering the overworld,
 * large-biomes and amplified variants. Each wrap method returns null when the holder has no key,
 * the key is not recognised, or create declines, and the caller then keeps its own function.
 * Continents are wrapped only by wrapSplineCoordinate and wrapCompiledReference, which also record
 * that the hooks have been applied.
 */
package com.daldazo.betterworldgen.worldgen;

import com.daldazo.betterworldgen.WorldgenRuntime;
import com.daldazo.betterworldgen.worldgen.NoiseAxisFunction.Axis;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions;

public final class OverworldHooks {
	private static final Set<String> CONTINENTS = keys("overworld/continents", "overworld_large_biomes/continents");
	private static final Set<String> EROSION = keys("overworld/erosion", "overworld_large_biomes/erosion");
	private static final Set<String> RIDGES = keys("overworld/ridges");
	private static final Set<String> BASE_3D = keys("overworld/base_3d_noise");
	private static final Set<String> OFFSET = keys("overworld/offset", "overworld_large_biomes/offset", "overworld_amplified/offset");
	private static final Set<String> JAGGEDNESS = keys("overworld/jaggedness", "overworld_large_biomes/jaggedness", "overworld_amplified/jaggedness");

	private OverworldHooks() {}

	/**
	 * Builds the exact text ResourceKey.toString gives for a density-function key in the minecraft
	 * namespace. For example, "overworld/ridges" becomes
	 * "ResourceKey[minecraft:worldgen/density_function / minecraft:overworld/ridges]". Matching
	 * compares against these strings, so the two must agree exactly.
	 */
	private static Set<String> keys(String... paths) {
		return Arrays.stream(paths)
			.map(path -> "ResourceKey[minecraft:worldgen/density_function / minecraft:" + path + "]")
			.collect(Collectors.toUnmodifiableSet());
	}

	public static DensityFunction wrapSplineCoordinate(Holder<DensityFunction> holder) {
		Optional<ResourceKey<DensityFunction>> key = holder.unwrapKey();
		if (key.isEmpty()) return null;
		if (CONTINENTS.contains(key.get().toString())) {
			WorldgenRuntime.markOverworldHooksApplied();
			return NoiseAxisFunction.create(Axis.CONTINENTS, holder.value());
		}
		return wrapReference(holder);
	}

	public static DensityFunction wrapReference(Holder<DensityFunction> holder) {
		Optional<ResourceKey<DensityFunction>> key = holder.unwrapKey();
		if (key.isEmpty()) return null;
		Axis axis = axisOf(key.get());
		// Continents are left to the spline and compiled-reference paths, so a plain reference to
		// them returns null here.
		return axis == null || axis == Axis.CONTINENTS ? null : NoiseAxisFunction.create(axis, holder.value());
	}

	public static DensityFunction wrapCompiledReference(Holder<DensityFunction> holder) {
		Optional<ResourceKey<DensityFunction>> key = holder.unwrapKey();
		if (key.isEmpty()) return null;
		Axis axis = axisOf(key.get());
		if (axis == null) return null;
		if (axis == Axis.CONTINENTS) WorldgenRuntime.markOverworldHooksApplied();
		return NoiseAxisFunction.create(axis, holder.value());
	}

	private static Axis axisOf(ResourceKey<DensityFunction> key) {
		String name = key.toString();
		if (CONTINENTS.contains(name)) return Axis.CONTINENTS;
		if (EROSION.contains(name)) return Axis.EROSION;
		if (RIDGES.contains(name)) return Axis.RIDGES;
		if (BASE_3D.contains(name)) return Axis.BASE_3D;
		if (OFFSET.contains(name)) return Axis.OFFSET;
		if (JAGGEDNESS.contains(name)) return Axis.JAGGEDNESS;
		return null;
	}

	/**
	 * A router counts as overworld-like only when its continents field is a direct holder whose
	 * key is one of the continents keys. A router with a wrapped or inlined continents function is
	 * rejected.
	 */
	public static boolean isOverworldLike(NoiseRouter router) {
		return router.continents() instanceof DensityFunctions.HolderHolder holder
			&& holder.function().unwrapKey().filter(key -> CONTINENTS.contains(key.toString())).isPresent();
	}
}
