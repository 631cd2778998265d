/* Stand-in for the host: Minecraft's WorldDimensions (only the overworld's generator). */
package net.minecraft.world.level.levelgen;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record WorldDimensions(ChunkGenerator overworld) {
    /** The default overworld: the noise generator with the overworld settings and biome table. */
    public static WorldDimensions createDefault(RegistryAccess registries) {
        return new WorldDimensions(new NoiseBasedChunkGenerator(
            new MultiNoiseBiomeSource(registries.lookupOrThrow(Registries.BIOME)),
            registries.lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(NoiseGeneratorSettings.OVERWORLD)));
    }
}
