/* Stand-in for the host: a one-line text box; typing goes to its end, backspace removes the last character. */
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Typing only appends at the end and backspace only cuts the last character; Minecraft's EditBox
 * also has a movable cursor, selection, the delete key and the clipboard, none of which this stub
 * supports.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the maximum length) and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean charTyped(char c) {
        if (!isFocused() || !editable || c < ' ' || value.length() >= maxLength) {
            return false;
        }
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (isFocused() && editable && keyCode == InputConstants.KEY_BACKSPACE && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        // Text past the box's right edge is not shown: the box keeps its last characters in view.
        int fits = Math.max(0, (width - 8) / Font.CHAR_WIDTH);
        String shown = value.length() > fits ? value.substring(value.length() - fits) : value;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, x + 4, textY, 0xFF707070);
        } else {
            graphics.text(font, shown, x + 4, textY, editable ? textColor : 0x707070);
        }
        if (isFocused()) {
            int cursor = x + 4 + font.width(shown);
            graphics.fill(cursor, textY - 1, cursor + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
