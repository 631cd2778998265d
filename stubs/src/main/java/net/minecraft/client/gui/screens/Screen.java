/* Stand-in for the host: base of the GUI screens (size, widgets, focus, input dispatch, drawing). */
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen and builds its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        setFocused(null);
        init();
    }

    /** The window changed size: the screen is laid out again at the new size. */
    public void resize(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    /** Called when the screen becomes the current one, before its first init. */
    public void added() {
    }

    /** Called when another screen replaces this one. */
    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return widgets;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    /** Gives the click to the first widget under the point that takes it, which then has the focus. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                // A press may have replaced the widgets (rebuild) or the screen; focus only what is still here.
                setFocused(widgets.contains(widget) ? widget : null);
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean charTyped(char c) {
        return focused != null && focused.charTyped(c);
    }

    /** Escape closes the screen; enter presses the focused widget; other keys go to the focused widget. */
    public boolean keyPressed(int keyCode) {
        if (keyCode == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (focused == null) {
            return false;
        }
        if (keyCode == InputConstants.KEY_RETURN && focused.active && focused.visible
                && !(focused instanceof EditBox)) {
            focused.onClick(focused.getX(), focused.getY());
            return true;
        }
        return focused.keyPressed(keyCode);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF24262E);
    }

    /** Draws the visible widgets. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            if (widget.visible) {
                widget.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    /** One frame: background, render state, then the tooltip of the widget under the mouse. */
    public void extractFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : widgets) {
            if (widget.getTooltip() != null && widget.isMouseOver(mouseX, mouseY)) {
                extractTooltip(graphics, font.split(widget.getTooltip().message(), 170), mouseX + 12, mouseY - 12);
                return;
            }
        }
    }

    private void extractTooltip(GuiGraphicsExtractor graphics, List<FormattedCharSequence> lines, int x, int y) {
        int w = 0;
        for (FormattedCharSequence line : lines) {
            w = Math.max(w, font.width(line));
        }
        int h = lines.size() * 10;
        x = Math.max(4, Math.min(x, width - w - 4));
        y = Math.max(4, Math.min(y, height - h - 4));
        graphics.fill(x - 3, y - 3, x + w + 3, y + h + 2, 0xF0100010);
        graphics.fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000FF);
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF);
        }
    }
}
