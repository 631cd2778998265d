/* Stand-in for the host: Minecraft's RegistryAccess, the registries of a world (here the built-in
   world-generation ones). */
package net.minecraft.core;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouterData;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries;

    private RegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) {
        this.registries = registries;
    }

    /** Fresh registries of the vanilla world generation: noises, density functions, noise settings, biomes. */
    public static RegistryAccess builtin() {
        // Minecraft loads its world-generation registries from data packs and has many more kinds;
        // here each call builds only these four in code, with only the overworld noise settings.
        Registry<NormalNoise.NoiseParameters> noises = new Registry<>();
        NoiseRouterData.bootstrapNoises(noises);
        Registry<DensityFunction> functions = new Registry<>();
        Registry<NoiseGeneratorSettings> settings = new Registry<>();
        settings.register(NoiseGeneratorSettings.OVERWORLD,
            new NoiseGeneratorSettings(new NoiseSettings(-64, 384), 63, NoiseRouterData.overworld(functions)));
        Registry<Biome> biomes = new Registry<>();
        Biomes.bootstrap(biomes);
        return new RegistryAccess(Map.of(Registries.NOISE, noises, Registries.DENSITY_FUNCTION, functions,
            Registries.NOISE_SETTINGS, settings, Registries.BIOME, biomes));
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = this.registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry " + key);
        return (Registry<T>) registry;
    }
}
