/*
 * Adds two fields to every RandomState, both set once when its constructor finishes, and exposes
 * them through RandomStateExtension. Other code can then read which runtime state was active, and
 * whether the noise router looked overworld-like, when that RandomState was built.
 */
package com.daldazo.betterworldgen.mixin;

import com.daldazo.betterworldgen.WorldgenRuntime;
import com.daldazo.betterworldgen.worldgen.OverworldHooks;
import com.daldazo.betterworldgen.worldgen.RandomStateExtension;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RandomState.class)
public abstract class RandomStateMixin implements RandomStateExtension {

    /**
     * Stays VANILLA until the constructor injection overwrites it.
     */
    @Unique
    private WorldgenRuntime.State betterworldgen$state = WorldgenRuntime.State.VANILLA;

    @Unique
    private boolean betterworldgen$overworld;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void betterworldgen$captureState(
            NoiseGeneratorSettings settings,
            HolderGetter<NormalNoise.NoiseParameters> noises,
            long seed,
            CallbackInfo ci
    ) {
        // Captured once here, so later changes to the active runtime state do not reach an already
        // built RandomState.
        betterworldgen$state = WorldgenRuntime.active();
        betterworldgen$overworld = OverworldHooks.isOverworldLike(settings.noiseRouter());
    }

    @Override
    public WorldgenRuntime.State betterworldgen$state() {
        return betterworldgen$state;
    }

    @Override
    public boolean betterworldgen$isOverworld() {
        return betterworldgen$overworld;
    }
}
