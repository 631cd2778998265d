/*
 * Rewrites the density-function argument of the first three sampler lookups in
 * NoiseRouter.createClimateSampler, so each climate channel is sampled through a ClimateFunction
 * wrapper of a given kind. The handlers depend on those lookups happening in a fixed order, which
 * the ordinals encode. Climate samplers built anywhere through this method therefore carry the
 * wrappers without further changes at the call sites.
 */
package com.daldazo.betterworldgen.mixin;

import com.daldazo.betterworldgen.worldgen.ClimateFunction;

import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Wraps the first three density functions fetched inside {@link NoiseRouter#createClimateSampler}
 * (temperature, humidity, continentalness) with {@link ClimateFunction} wrappers.
 */
@Mixin(NoiseRouter.class)
public abstract class NoiseRouterMixin {

    /**
     * Descriptor of DensitySamplerSet.get, shared by all three injections so each one matches the
     * same call and differs only in ordinal.
     */
    @Unique private static final String GET =
            "Lnet/minecraft/world/level/levelgen/densityfunction/DensitySamplerSet;"
                    + "get(Lnet/minecraft/world/level/levelgen/densityfunction/DensityFunction;)"
                    + "Lnet/minecraft/world/level/levelgen/densityfunction/DensitySampler$Bound;";

    /**
     * Ordinal counts matching get calls in source order: 0 is the first, so it receives the
     * wrapper tagged TEMPERATURE.
     */
    @ModifyArg(method = "createClimateSampler", at = @At(value = "INVOKE", target = GET, ordinal = 0), index = 0)
    private DensityFunction betterworldgen$temperature(DensityFunction original) {
        return ClimateFunction.wrap(ClimateFunction.Kind.TEMPERATURE, original);
    }

    /**
     * Ordinal 1, the second get call, is passed through the HUMIDITY wrapper.
     */
    @ModifyArg(method = "createClimateSampler", at = @At(value = "INVOKE", target = GET, ordinal = 1), index = 0)
    private DensityFunction betterworldgen$humidity(DensityFunction original) {
        return ClimateFunction.wrap(ClimateFunction.Kind.HUMIDITY, original);
    }

    @ModifyArg(method = "createClimateSampler", at = @At(value = "INVOKE", target = GET, ordinal = 2), index = 0)
    private DensityFunction betterworldgen$continentalness(DensityFunction original) {
        // The third get call is wrapped with Kind.BEACH, so a change to that kind's handling
        // affects whatever function sits at ordinal 2.
        return ClimateFunction.wrap(ClimateFunction.Kind.BEACH, original);
    }
}
