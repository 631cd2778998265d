/* Stand-in for the host: Minecraft's Heightmap kinds. */
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        /** Top solid block + 1 while generating, water ignored. */
        OCEAN_FLOOR_WG
    }
}
