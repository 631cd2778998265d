/* Stand-in for the host: Minecraft's PrimaryLevelData, a world's saved data (level.dat's Data compound). */
package net.minecraft.world.level.storage;

import com.mojang.serialization.Dynamic;
import com.mojang.serialization.Lifecycle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelSettings;

public class PrimaryLevelData {
    private final LevelSettings settings;
    private final long lastPlayed;

    /** A new world's data. The stand-in's worlds are all normal and stable, so the last two are not kept. */
    public PrimaryLevelData(LevelSettings settings, SpecialWorldProperty specialWorldProperty, Lifecycle lifecycle) {
        this(settings, 0L);
    }

    private PrimaryLevelData(LevelSettings settings, long lastPlayed) {
        this.settings = settings;
        this.lastPlayed = lastPlayed;
    }

    /** A loaded world's data, read from the Data compound of its level.dat. */
    public static <T> PrimaryLevelData parse(Dynamic<T> tag, LevelSettings settings,
            SpecialWorldProperty specialWorldProperty, Lifecycle lifecycle) {
        return new PrimaryLevelData(settings, tag.get("LastPlayed").asLong(0L));
    }

    /** The Data compound to save. */
    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("LevelName", settings.levelName());
        tag.putLong("LastPlayed", System.currentTimeMillis());
        return tag;
    }

    public String getLevelName() {
        return settings.levelName();
    }

    /** When the world was last saved (ms since the epoch); 0 for a world never saved. */
    public long getLastPlayed() {
        return lastPlayed;
    }

    /** The kind of world; the game also has flat and debug worlds. */
    public enum SpecialWorldProperty {
        NONE
    }
}
