/*
 * Gives each saved world its own GenerationConfig, which lives in the level data and is reached
 * through the WorldgenConfigHolder interface. The settings constructor chooses a config for newly
 * created data. parse then overwrites it with the value read from the saved root, and createTag
 * writes the current value back under the same key, so a world keeps its config across saves and
 * loads. Other code reads and replaces the value through the two accessor methods.
 */
package com.daldazo.betterworldgen.mixin;

import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.ServerSettings;
import com.daldazo.betterworldgen.WorldgenConfigHolder;
import com.daldazo.betterworldgen.WorldgenRuntime;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.Lifecycle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.storage.PrimaryLevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stores the per-world {@link GenerationConfig} in the level data under
 * {@code BetterWorldGeneration}. New worlds take the pending staged options or the
 * server's new-world config; loaded worlds read theirs back from the saved data.
 */
@Mixin(PrimaryLevelData.class)
public abstract class PrimaryLevelDataMixin implements WorldgenConfigHolder {

    /**
     * Instances that neither path below touches keep VANILLA, so the getter never returns null
     * unless a caller sets one.
     */
    @Unique private GenerationConfig betterworldgen$config = GenerationConfig.VANILLA;

    @Inject(method = "<init>(Lnet/minecraft/world/level/LevelSettings;"
            + "Lnet/minecraft/world/level/storage/PrimaryLevelData$SpecialWorldProperty;"
            + "Lcom/mojang/serialization/Lifecycle;)V", at = @At("TAIL"))
    private void betterworldgen$captureNewWorldConfig(CallbackInfo ci) {
        // A non-null pending config is used here instead of the server default; a null result
        // means nothing was staged.
        GenerationConfig pending = WorldgenRuntime.consumePendingNewWorld();
        // Staged options are forced to the current algorithm; without them the server's new-world
        // config applies.
        betterworldgen$config = pending != null
                ? pending.withAlgorithm(GenerationConfig.ALGORITHM_CURRENT)
                : ServerSettings.newWorldConfig();
    }

    /**
     * parse is static, so the config is applied to the returned instance through the holder
     * interface, after any value its constructor chose.
     */
    @Inject(method = "parse", at = @At("RETURN"))
    private static <T> void betterworldgen$readConfig(Dynamic<T> root, LevelSettings settings,
            PrimaryLevelData.SpecialWorldProperty property, Lifecycle lifecycle,
            CallbackInfoReturnable<PrimaryLevelData> cir) {
        // The key must match the one written in createTag; if they differ, saved configs are never
        // read back.
        GenerationConfig config = GenerationConfig.fromDynamic(root.get("BetterWorldGeneration"));
        ((WorldgenConfigHolder) cir.getReturnValue()).betterworldgen$setConfig(config);
    }

    @Inject(method = "createTag", at = @At("RETURN"))
    private void betterworldgen$writeConfig(CallbackInfoReturnable<CompoundTag> cir) {
        // The config is written into the tag that createTag has already built, so it is saved
        // alongside the vanilla level data.
        cir.getReturnValue().put("BetterWorldGeneration", betterworldgen$config.toTag());
    }

    @Override
    public GenerationConfig betterworldgen$getConfig() {
        return betterworldgen$config;
    }

    @Override
    public void betterworldgen$setConfig(GenerationConfig config) {
        // Replaces the stored config without any check, so the next createTag saves exactly this
        // value.
        betterworldgen$config = config;
    }
}
