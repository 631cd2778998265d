/*
 * Ties each density compiler to the worldgen state that was active when it was constructed. When a
 * sampler is missing from the compiler's cache, that stored state becomes the thread override for
 * the duration of the compile, and the previous override is restored afterwards. Compilation
 * therefore sees the settings of the compiler's own world, not whichever state happens to be
 * active on the compiling thread.
 */
package com.daldazo.betterworldgen.mixin;

import com.daldazo.betterworldgen.WorldgenRuntime;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.levelgen.densityfunction.DensityFunctionCompiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the active worldgen state when a compiler is created and applies it as the
 * thread override while a sampler that is not yet cached gets compiled.
 */
@Mixin(DensityFunctionCompiler.class)
public abstract class DensityCompilerStateMixin {
    /**
     * Set once at the end of construction and only read afterwards; it may be null when no state
     * was active at that moment.
     */
    @Unique
    private WorldgenRuntime.State betterworldgen$state;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void betterworldgen$captureState(CallbackInfo ci) {
        betterworldgen$state = WorldgenRuntime.active();
    }

    @Redirect(
            method = "getSampler",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Map;computeIfAbsent(Ljava/lang/Object;Ljava/util/function/Function;)"
                            + "Ljava/lang/Object;"
            )
    )
    private Object betterworldgen$compileWithOwnSettings(
            Map<Object, Object> samplers, Object function, Function<Object, Object> compile) {
        Object cached = samplers.get(function);
        if (cached != null) {
            return cached;
        }
        // The previous override is saved so that nested or reentrant compiles restore the caller's
        // value rather than clearing it.
        WorldgenRuntime.State previous = WorldgenRuntime.threadOverride();
        WorldgenRuntime.setThreadOverride(betterworldgen$state);
        try {
            // computeIfAbsent still performs the insert, so a second thread racing past the get
            // above receives whichever value the map keeps.
            return samplers.computeIfAbsent(function, compile);
        } finally {
            // Restoring in finally keeps the thread override correct even when compiling a sampler
            // throws.
            WorldgenRuntime.setThreadOverride(previous);
        }
    }
}
