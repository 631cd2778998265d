/* Stand-in for the host: FML's FMLPaths, the game's folders below the game directory. */
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;
    private volatile Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Resolves every folder below {@code gameDir}; launchers call this before loading mods. */
    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths path : values()) {
            path.absolute = gameDir.resolve(path.relative).toAbsolutePath().normalize();
        }
    }

    /** The absolute folder; null until {@link #loadAbsolutePaths} has run. */
    public Path get() {
        return absolute;
    }
}
