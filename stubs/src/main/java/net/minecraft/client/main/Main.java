/* Stand-in for the host: the client's command-line entry point (--gameDir). */
package net.minecraft.client.main;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        Path gameDir = Path.of(".");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[++i]);
            }
        }
        gameDir = gameDir.toAbsolutePath().normalize();
        FMLEnvironment.setDist(Dist.CLIENT);
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader.loadMods();
        new Minecraft(gameDir).run();
        // Preview and server threads are daemons or stopped; exit even if standard input is still open.
        System.exit(0);
    }
}
