/* Stand-in for the host: Minecraft's NoiseSettings, the vertical extent of a noise-based dimension. */
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int minY, int height) {}
