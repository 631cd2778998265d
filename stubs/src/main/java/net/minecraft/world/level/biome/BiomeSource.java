/* Stand-in for the host: Minecraft's BiomeSource, the biome at a quart position from the climate there. */
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** A biome source bound to one climate sampler. */
    @FunctionalInterface
    public interface Resolver {
        Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    public Resolver createResolver(Climate.Sampler sampler) {
        return (x, y, z) -> this.getNoiseBiome(x, y, z, sampler);
    }
}
