/* Stand-in for the host: the title screen (Singleplayer opens Create World, Quit stops the client). */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"),
                        ignored -> CreateWorldScreen.openFresh(minecraft, this))
                .bounds(width / 2 - 100, height / 4 + 48, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"), ignored -> minecraft.stop())
                .bounds(width / 2 - 100, height / 4 + 96, 200, 20).build());
    }

    @Override
    public void onClose() {
        // The title screen stays open: escape does nothing here.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Minecraft draws a logo image here; this stub writes the title as plain text.
        graphics.centeredText(font, title, width / 2, height / 4, 0xFFFFFFFF);
    }
}
