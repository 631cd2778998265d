/* Stand-in for the host: keyboard handling; its clipboard is the stand-in's own, set and read by input lines. */
package net.minecraft.client;

public final class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
