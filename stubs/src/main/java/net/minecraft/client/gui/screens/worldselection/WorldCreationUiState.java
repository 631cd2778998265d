/* Stand-in for the host: the Create World screen's state (the world name and its settings). */
package net.minecraft.client.gui.screens.worldselection;

public final class WorldCreationUiState {
    private final WorldCreationContext settings;
    private String name = "New World";

    public WorldCreationUiState(WorldCreationContext settings) {
        this.settings = settings;
    }

    public WorldCreationContext getSettings() {
        return settings;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
