/*
 * Intercepts only the first rule-rewrite call inside the compiler's anonymous rewrite step, so a
 * density function that refers to a holder can be swapped for a wrapper from OverworldHooks.
 * Functions of every other type, and holders for which the hook gives null, go through the
 * original inline rule unchanged.
 */
package com.daldazo.betterworldgen.mixin;

import com.daldazo.betterworldgen.worldgen.OverworldHooks;

import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions;
import net.minecraft.world.level.levelgen.densityfunction.DfRewriteRule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the compiler's first inline rewrite so a holder reference can be replaced by the
 * wrapper supplied by {@link OverworldHooks}; when it returns null the vanilla rewrite runs.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.densityfunction.DensityFunctionCompiler$1")
public abstract class DensityCompilerMixin {
    /**
     * Ordinal 0 limits the redirect to the first matching rewrite call in the method; any later
     * calls keep their vanilla behaviour.
     */
    @Redirect(
            method = "rewrite",
            at = @At(
                    value = "INVOKE",
                    ordinal = 0,
                    target = "Lnet/minecraft/world/level/levelgen/densityfunction/DfRewriteRule;"
                            + "rewrite(Lnet/minecraft/world/level/levelgen/densityfunction/DensityFunction;)"
                            + "Lnet/minecraft/world/level/levelgen/densityfunction/DensityFunction;"
            )
    )
    private DensityFunction betterworldgen$inlineReference(
            DfRewriteRule inline, DensityFunction function) {
        // Only holder references are candidates; the hook receives the referenced function, not
        // the holder itself.
        if (function instanceof DensityFunctions.HolderHolder holder) {
            DensityFunction wrapped =
                    OverworldHooks.wrapCompiledReference(holder.function());
            if (wrapped != null) return wrapped;
        }
        // The vanilla inline rule still runs for anything not replaced, so functions the hook
        // leaves alone inline exactly as before.
        return inline.rewrite(function);
    }
}
