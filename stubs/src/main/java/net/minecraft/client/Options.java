/* Stand-in for the host: the game options (the GUI scale only). */
package net.minecraft.client;

public final class Options {
    /** 0 is automatic; the stand-in starts at 2. Takes effect at the next {@code Minecraft.resizeDisplay()}. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(2);

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }
}
