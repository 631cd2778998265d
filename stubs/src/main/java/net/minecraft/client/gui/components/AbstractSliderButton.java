/* Stand-in for the host: a slider holding a position from 0 to 1; a click moves its knob to the point. */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A slider whose value is clamped to 0..1 and moved only by a click on it; Minecraft's slider also
 * follows mouse drags and arrow keys, which this stub does not handle.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    private void setValue(double value) {
        double previous = this.value;
        this.value = Math.clamp(value, 0.0, 1.0);
        if (previous != this.value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF3A3A3A : 0xFF242424);
        int knob = x + (int) (value * (width - 8));
        graphics.fill(knob, y, knob + 8, y + height, 0xFF000000);
        graphics.fill(knob + 1, y + 1, knob + 7, y + height - 1, active ? 0xFFA8A8A8 : 0xFF5A5A5A);
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), x + width / 2,
                y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
