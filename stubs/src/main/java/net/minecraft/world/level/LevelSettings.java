/* Stand-in for the host: Minecraft's LevelSettings, the player-facing settings of a world (here its name). */
package net.minecraft.world.level;

import com.mojang.serialization.Dynamic;

public final class LevelSettings {
    private final String levelName;

    public LevelSettings(String levelName) {
        this.levelName = levelName;
    }

    /** Reads the settings saved in a level.dat's data. */
    public static LevelSettings parse(Dynamic<?> data) {
        return new LevelSettings(data.get("LevelName").asString(""));
    }

    public String levelName() {
        return levelName;
    }
}
