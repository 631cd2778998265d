/*
 * Intercepts rewriteChildren on a spline coordinate whose function is a reference holder. When
 * OverworldHooks supplies a substitute for the referenced function, the rewriter is applied to that
 * substitute and the result is wrapped in a new Coordinate, cancelling the original rewrite.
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

@Mixin(DensityFunctions.Spline.Coordinate.class)
public abstract class SplineCoordinateMixin {

    @Inject(method = "rewriteChildren", at = @At("HEAD"), cancellable = true)
    private void betterworldgen$wrapCoordinate(
            DfRewriteRule rewriter,
            CallbackInfoReturnable<DensityFunctions.Spline.Coordinate> cir
    ) {
        DensityFunctions.Spline.Coordinate self = (DensityFunctions.Spline.Coordinate) (Object) this;
        // Coordinates that do not hold a reference are left to the original rewriteChildren.
        if (!(self.function() instanceof DensityFunctions.HolderHolder holder)) return;
        DensityFunction wrapped = OverworldHooks.wrapSplineCoordinate(holder.function());
        // Null means no substitute, so the vanilla rewrite proceeds.
        if (wrapped != null) {
            cir.setReturnValue(new DensityFunctions.Spline.Coordinate(rewriter.rewrite(wrapped)));
        }
    }
}
