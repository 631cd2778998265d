/* Stand-in for the host: Minecraft's Biome; the stand-in's biomes carry nothing beyond their registry key. */
package net.minecraft.world.level.biome;

public final class Biome {
}
