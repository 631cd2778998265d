/* Stand-in for the host: Minecraft's Climate, the climate parameters biomes are chosen by. */
package net.minecraft.world.level.biome;

import net.minecraft.core.QuartPos;
import net.minecraft.world.level.levelgen.densityfunction.DensitySampler;

public final class Climate {
    private Climate() {}

    public record TargetPoint(float temperature, float humidity, float continentalness, float erosion, float depth, float weirdness) {}

    /** The climate samplers of a world. */
    public record Sampler(
        DensitySampler.Bound temperature,
        DensitySampler.Bound humidity,
        DensitySampler.Bound continentalness,
        DensitySampler.Bound erosion,
        DensitySampler.Bound depth,
        DensitySampler.Bound weirdness
    ) {
        /** The climate at a quart position. */
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            int x = QuartPos.toBlock(quartX), y = QuartPos.toBlock(quartY), z = QuartPos.toBlock(quartZ);
            return new TargetPoint(this.temperature.sample(x, y, z), this.humidity.sample(x, y, z),
                this.continentalness.sample(x, y, z), this.erosion.sample(x, y, z),
                this.depth.sample(x, y, z), this.weirdness.sample(x, y, z));
        }
    }
}
