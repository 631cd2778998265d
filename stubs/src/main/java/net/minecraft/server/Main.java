/*
 * Stand-in for the host: Minecraft's dedicated server launcher. Options: --gameDir DIR (default .), --world NAME
 * (default world), --seed SEED (a new world's seed: a number or any text; random when left out).
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.world.level.levelgen.WorldOptions;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

public final class Main {
    private Main() {
    }

    /** Runs the dedicated server on standard input; returns once it has stopped. */
    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(option(args, "--gameDir", "."));
        String seed = option(args, "--seed", "");
        FMLEnvironment.setDist(Dist.DEDICATED_SERVER);
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader.loadMods();
        MinecraftServer server = MinecraftServer.openWorld(gameDir.resolve(option(args, "--world", "world")),
                seed.isEmpty() ? WorldOptions.randomSeed() : parseSeed(seed));
        // Ctrl-C saves the world too, as the game's shutdown hook does.
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "Server Shutdown Thread"));
        server.runConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** A seed as the game reads one: the number itself, or the hash of any other text. */
    private static long parseSeed(String seed) {
        try {
            return Long.parseLong(seed);
        } catch (NumberFormatException notNumber) {
            return seed.hashCode();
        }
    }

    private static String option(String[] args, String name, String defaultValue) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }
        return defaultValue;
    }
}
