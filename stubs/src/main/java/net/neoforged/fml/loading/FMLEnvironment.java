/* Stand-in for the host: FML's FMLEnvironment, the side the game was started as. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static volatile Dist dist;

    private FMLEnvironment() {
    }

    /** The side the launcher set; null before a launcher has run. */
    public static Dist getDist() {
        return dist;
    }

    /** Stand-in only: the launchers (client, dedicated server) set their side here. */
    public static void setDist(Dist side) {
        dist = side;
    }
}
