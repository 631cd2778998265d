/* Stand-in for the host: Minecraft's NoiseGeneratorSettings (extent, sea level and router of a dimension). */
package net.minecraft.world.level.levelgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record NoiseGeneratorSettings(NoiseSettings noiseSettings, int seaLevel, NoiseRouter noiseRouter) {
    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD =
        ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace("overworld"));
}
