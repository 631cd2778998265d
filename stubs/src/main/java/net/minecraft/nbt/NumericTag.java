/* Stand-in for the host: Minecraft's numeric NBT tags (int, long, double) as one value type. */
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
}
