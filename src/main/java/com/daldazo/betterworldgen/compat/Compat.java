/*
 * Gathers the game and loader calls the mod depends on into static helpers, so the rest of the
 * code never touches members whose shape can differ. Several helpers look up one member shape by
 * reflection and fall back to a second shape when the first is missing. Chat and spawn lookups
 * degrade to a plain result on failure, while the environment check throws instead. The noise
 * helpers chain together: createRandomState feeds climateSampler, whose sampler then feeds
 * biomeAt.
 */
package com.daldazo.betterworldgen.compat;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Game and loader APIs this mod needs, routed through one place so call sites stay
 * independent of the differing method and class shapes, which are looked up by reflection.
 */
public final class Compat {
    /** Whether the legacy noise algorithms are supported here. */
    public static final boolean LEGACY_ALGORITHM_SUPPORTED = false;

    /**
     * Private constructor: the class holds only static helpers and is never instantiated.
     */
    private Compat() {
    }

    /**
     * Reports whether the loader runs as a dedicated server, reading the current distribution
     * through whichever accessor exists.
     */
    public static boolean isDedicatedServer() {
        try {
            Object dist;
            try {
                // Prefer the getDist() accessor.
                dist = FMLEnvironment.class.getMethod("getDist").invoke(null);
            } catch (NoSuchMethodException noMethod) {
                // Fall back to the public dist field.
                dist = FMLEnvironment.class.getField("dist").get(null);
            }
            // Dist is an enum, so the identity comparison is exact; a client distribution gives
            // false.
            return dist == Dist.DEDICATED_SERVER;
        } catch (ReflectiveOperationException e) {
            // Unlike the other helpers there is no fallback value here, because guessing the side
            // could run client-only or server-only code in the wrong place.
            throw new IllegalStateException("Cannot determine the game environment", e);
        }
    }

    /** Chat component that copies {@code value} to the clipboard when clicked, or plain styled text if that fails. */
    public static MutableComponent copyableText(String value) {
        // The styled text is built before any reflection, so every failure path below can still
        // return the same green, underlined text.
        MutableComponent text = Component.literal(value)
                .withStyle(ChatFormatting.GREEN, ChatFormatting.UNDERLINE);
        try {
            Object event;
            try {
                // Dedicated ClickEvent.CopyToClipboard class.
                event = Class.forName("net.minecraft.network.chat.ClickEvent$CopyToClipboard")
                        .getConstructor(String.class).newInstance(value);
            } catch (ClassNotFoundException noCopyEvent) {
                // Fallback: ClickEvent built from Action.COPY_TO_CLIPBOARD.
                Class<?> action = Class.forName("net.minecraft.network.chat.ClickEvent$Action");
                // get(null) reads the enum constant as a static field.
                Object copyToClipboard = action.getField("COPY_TO_CLIPBOARD").get(null);
                event = ClickEvent.class.getConstructor(action, String.class).newInstance(copyToClipboard, value);
            }
            // If the created object is not a ClickEvent, the cast throws ClassCastException, which
            // the RuntimeException catch turns into the plain-text result.
            ClickEvent click = (ClickEvent) event;
            return text.withStyle(style -> style.withClickEvent(click));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any lookup, construction or cast failure ends here, so the value is shown but cannot
            // be clicked to copy.
            return text;
        }
    }

    /** Registry id of a resolved biome. */
    public static String biomeName(Holder<Biome> biome) {
        return biome.getRegisteredName();
    }

    /** The level's spawn position, or {@link BlockPos#ZERO} if it cannot be looked up. */
    public static BlockPos spawnPos(ServerLevel level) {
        try {
            try {
                // Respawn data object carrying the position.
                Object respawnData = level.getClass().getMethod("getRespawnData").invoke(level);
                // The respawn data's own pos() accessor supplies the position, found on its
                // runtime class.
                return (BlockPos) respawnData.getClass().getMethod("pos").invoke(respawnData);
            } catch (NoSuchMethodException noRespawnData) {
                // Fallback: the shared spawn position on the level.
                return (BlockPos) level.getClass().getMethod("getSharedSpawnPos").invoke(level);
            }
        } catch (ReflectiveOperationException e) {
            // A failed invocation on either path ends here, so callers receive the origin rather
            // than an exception.
            return BlockPos.ZERO;
        }
    }

    /** Creates the noise {@link RandomState} for the given settings and seed. */
    public static RandomState createRandomState(NoiseGeneratorSettings settings, RegistryAccess registries, long seed) {
        // lookupOrThrow throws if the registry access has no noise registry, so the registries
        // must come from a loaded world or server.
        return RandomState.create(registries.lookupOrThrow(Registries.NOISE), seed, settings);
    }

    /**
     * Builds the climate sampler from a random state, passing the empty, uncached sampler context.
     */
    public static Climate.Sampler climateSampler(RandomState randomState) {
        return randomState.createClimateSampler(SamplerContext.EMPTY_UNCACHED);
    }

    /** Resolves the biome at one quart cell with the given {@code Climate.Sampler}. */
    public static Holder<Biome> biomeAt(BiomeSource source, int quartX, int quartY, int quartZ,
                                        Climate.Sampler sampler) {
        // A new resolver is created on every call, so callers that sample many cells pay this
        // setup cost each time.
        return source.createResolver(sampler).getNoiseBiome(quartX, quartY, quartZ);
    }

    /** The server's world seed. */
    public static long seed(MinecraftServer server) {
        return server.getWorldGenSettings().options().seed();
    }
}
