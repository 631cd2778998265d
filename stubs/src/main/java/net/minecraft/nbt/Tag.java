/* Stand-in for the host: Minecraft's NBT Tag, one value of the game's saved data. */
package net.minecraft.nbt;

public interface Tag {
}
