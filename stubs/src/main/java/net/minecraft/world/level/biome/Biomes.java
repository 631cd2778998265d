/* Stand-in for the host: Minecraft's Biomes, the keys of the overworld biomes the stand-in's table uses. */
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Keys of only fifteen overworld biomes; Minecraft's Biomes lists a key for every vanilla biome of
 * every dimension.
 */
public final class Biomes {
    public static final ResourceKey<Biome> DEEP_OCEAN = key("deep_ocean");
    public static final ResourceKey<Biome> OCEAN = key("ocean");
    public static final ResourceKey<Biome> FROZEN_OCEAN = key("frozen_ocean");
    public static final ResourceKey<Biome> WARM_OCEAN = key("warm_ocean");
    public static final ResourceKey<Biome> BEACH = key("beach");
    public static final ResourceKey<Biome> RIVER = key("river");
    public static final ResourceKey<Biome> FROZEN_PEAKS = key("frozen_peaks");
    public static final ResourceKey<Biome> STONY_PEAKS = key("stony_peaks");
    public static final ResourceKey<Biome> SNOWY_PLAINS = key("snowy_plains");
    public static final ResourceKey<Biome> TAIGA = key("taiga");
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> SAVANNA = key("savanna");
    public static final ResourceKey<Biome> JUNGLE = key("jungle");
    public static final ResourceKey<Biome> DESERT = key("desert");

    private static final List<ResourceKey<Biome>> ALL = List.of(DEEP_OCEAN, OCEAN, FROZEN_OCEAN, WARM_OCEAN, BEACH, RIVER,
        FROZEN_PEAKS, STONY_PEAKS, SNOWY_PLAINS, TAIGA, PLAINS, FOREST, SAVANNA, JUNGLE, DESERT);

    private Biomes() {}

    public static void bootstrap(Registry<Biome> registry) {
        // Each key gets an empty Biome, while Minecraft registers every biome with its climate,
        // effects and generation settings.
        ALL.forEach(key -> registry.register(key, new Biome()));
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }
}
