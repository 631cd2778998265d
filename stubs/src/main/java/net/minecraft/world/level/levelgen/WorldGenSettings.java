/* Stand-in for the host: Minecraft's WorldGenSettings, a world's options and dimensions. */
package net.minecraft.world.level.levelgen;

public record WorldGenSettings(WorldOptions options, WorldDimensions dimensions) {}
