/*
 * Intercepts mapChildren on a density function reference holder. When OverworldHooks supplies a
 * replacement for the held function, the replacement's own mapChildren result is returned and the
 * original mapping is cancelled.
 */
package com.daldazo.betterworldgen.mixin;

import com.daldazo.betterworldgen.worldgen.OverworldHooks;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DensityFunctions.HolderHolder.class)
public abstract class HolderHolderMixin {

    @Inject(method = "mapChildren", at = @At("HEAD"), cancellable = true)
    private void betterworldgen$wrapReference(DensityFunction.Visitor visitor, CallbackInfoReturnable<DensityFunction> cir) {
        DensityFunctions.HolderHolder self = (DensityFunctions.HolderHolder) (Object) this;
        DensityFunction wrapped = OverworldHooks.wrapReference(self.function());
        // A null result means no replacement, so the original mapChildren runs unchanged.
        if (wrapped != null) {
            cir.setReturnValue(wrapped.mapChildren(visitor));
        }
    }
}
