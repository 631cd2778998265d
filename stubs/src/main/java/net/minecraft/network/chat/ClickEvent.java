/* Stand-in for the host: Minecraft's ClickEvent, what clicking a piece of chat text does. */
package net.minecraft.network.chat;

public interface ClickEvent {
    /** Copies {@code value} to the clipboard. */
    record CopyToClipboard(String value) implements ClickEvent {
    }
}
