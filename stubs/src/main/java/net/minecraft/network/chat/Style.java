/* Stand-in for the host: Minecraft's Style, the colour, underline and click event of a text component. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, null);

    public Style withColor(int rgb) {
        return new Style(rgb, underlined, clickEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, underlined, event);
    }

    public Style applyFormat(ChatFormatting format) {
        return format.isFormat()
                ? new Style(color, underlined || format == ChatFormatting.UNDERLINE, clickEvent)
                : withColor(format.getColor());
    }

    /** The colour as 0xRRGGBB, or null for the default. */
    public Integer getColor() {
        return color;
    }
}
