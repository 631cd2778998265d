/*
 * Intercepts rewriteChildren on a density function reference holder. When OverworldHooks supplies a
 * replacement for the held function, the replacement's own rewriteChildren result is returned and the
 * original rewrite is cancelled.
 */
package com.daldazo.betterworldgen.mixin;

import com.daldazo.betterworldgen.worldgen.OverworldHooks;

import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions;
import net.minecraft.world.level.levelgen.densityfunction.DfRewriteRule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DensityFunctions.HolderHolder.class)
public abstract class HolderHolderMixin {

    @Inject(method = "rewriteChildren", at = @At("HEAD"), cancellable = true)
    private void betterworldgen$wrapReference(DfRewriteRule rewriter, CallbackInfoReturnable<DensityFunction> cir) {
        DensityFunctions.HolderHolder self = (DensityFunctions.HolderHolder) (Object) this;
        DensityFunction wrapped = OverworldHooks.wrapReference(self.function());
        // A null result means no replacement, so the original rewriteChildren runs unchanged.
        if (wrapped != null) {
            cir.setReturnValue(wrapped.rewriteChildren(rewriter));
        }
    }
}
