/*
 * Joins the settings screen to world creation. The Create World screen gets a button that opens
 * WorldGenerationSettingsScreen for this screen's draft. When the world is created, the draft is
 * staged through WorldgenRuntime.prepareNewWorld first, on the thread that then builds the level
 * data, so PrimaryLevelDataMixin picks it up in the new world's constructor.
 */
package com.daldazo.betterworldgen.mixin;

import com.daldazo.betterworldgen.WorldgenRuntime;
import com.daldazo.betterworldgen.client.ClientDraftConfigs;
import com.daldazo.betterworldgen.client.WorldGenerationSettingsScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Client hook: opens the world generation settings from world creation and applies them to the new world. */
@Mixin(CreateWorldScreen.class)
public abstract class CreateWorldScreenMixin extends Screen {

    protected CreateWorldScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void betterworldgen$addSettingsButton(CallbackInfo ci) {
        // Added after the vanilla widgets, so every rebuild of the screen brings the button back.
        CreateWorldScreen self = (CreateWorldScreen) (Object) this;
        addRenderableWidget(Button.builder(Component.translatable("betterworldgen.open_settings"),
                        ignored -> WorldGenerationSettingsScreen.open(self))
                .bounds(this.width / 2 - 100, 100, 200, 20)
                .build());
    }

    @Inject(method = "onCreate", at = @At("HEAD"))
    private void betterworldgen$stageSettings(CallbackInfo ci) {
        // The draft (or the default preset when the settings screen was never opened) is staged
        // before anything else runs, so the level data built later on this thread consumes it.
        WorldgenRuntime.prepareNewWorld(ClientDraftConfigs.get((CreateWorldScreen) (Object) this));
    }
}
