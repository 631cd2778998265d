/* Stand-in for the host: base of the GUI widgets (bounds, message, active/visible, focus, tooltip). */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** Presses, moves or focuses the widget when the point is on it and it is active; true if it took the click. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The button number is ignored, so any mouse button reaches onClick; Minecraft's widgets
        // by default take only the left button.
        if (!active || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    public boolean charTyped(char c) {
        return false;
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    /** The common button look: a framed box, lighter when hovered, dark when inactive. */
    protected void extractBox(GuiGraphicsExtractor graphics, boolean hovered) {
        graphics.fill(x, y, x + width, y + height, active && hovered ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0xFF2C2C2C : hovered ? 0xFF7A86B8 : 0xFF6F6F6F);
        if (active) {
            graphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0x40FFFFFF);
            graphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x40000000);
        }
    }
}
