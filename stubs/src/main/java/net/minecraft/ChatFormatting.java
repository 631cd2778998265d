/* Stand-in for the host: Minecraft's ChatFormatting, the named text colours and formats. */
package net.minecraft;

public enum ChatFormatting {
    GREEN(0x55FF55),
    UNDERLINE(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** True for formats (underline...), false for colours. */
    public boolean isFormat() {
        return color == null;
    }

    /** The colour as 0xRRGGBB; null for a format. */
    public Integer getColor() {
        return color;
    }
}
