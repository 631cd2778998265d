/* Stand-in for the host: Minecraft's PrimaryLevelData, a world's saved data (level.dat's Data compound). */
package net.minecraft.world.level.storage;

import com.mojang.serialization.Dynamic;
import com.mojang.serialization.Lifecycle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelSettings;

public class PrimaryLevelData {
    private final LevelSettings settings;

    /** A new world's data. The stand-in's worlds are all normal and stable, so the last two are not kept. */
    public PrimaryLevelData(LevelSettings settings, SpecialWorldProperty specialWorldProperty, Lifecycle lifecycle) {
        this(settings);
    }

    private PrimaryLevelData(LevelSettings settings) {
        this.settings = settings;
    }

    /** A loaded world's data, read from the Data compound of its level.dat (which LevelSettings.parse read). */
    public static <T> PrimaryLevelData parse(Dynamic<T> tag, LevelSettings settings,
            SpecialWorldProperty specialWorldProperty, Lifecycle lifecycle) {
        return new PrimaryLevelData(settings);
    }

    /** The Data compound to save. */
    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("LevelName", settings.levelName());
        return tag;
    }

    public String getLevelName() {
        return settings.levelName();
    }

    /** The kind of world; the game also has flat and debug worlds. */
    public enum SpecialWorldProperty {
        NONE
    }
}
