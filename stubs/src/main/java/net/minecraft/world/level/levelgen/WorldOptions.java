/* Stand-in for the host: Minecraft's WorldOptions (only the seed). */
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public record WorldOptions(long seed) {
    public static long randomSeed() {
        return RandomSource.create().nextLong();
    }
}
