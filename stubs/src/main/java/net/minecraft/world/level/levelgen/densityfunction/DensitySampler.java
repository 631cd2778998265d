/* Stand-in for the host: a compiled density function, sampled point by point or over a volume. */
package net.minecraft.world.level.levelgen.densityfunction;

public interface DensitySampler {
    float sampleValue(SamplerContext context, int x, int y, int z);

    default void sampleVolume(SamplerContext context, DensityBuffer outputBuffer, DensityVolume volume) {
        sampleVolumeNaive(context, outputBuffer, volume, this);
    }

    static void sampleVolumeNaive(SamplerContext context, DensityBuffer outputBuffer, DensityVolume volume, DensitySampler sampler) {
        for (int i = 0; i < volume.size(); i++) {
            outputBuffer.set(i, sampler.sampleValue(context, volume.x(i), volume.y(i), volume.z(i)));
        }
    }

    /** Bulk sample of a sampler whose value does not depend on y: one sample per column of the volume. */
    static void sampleVolumeFlat(SamplerContext context, DensityBuffer outputBuffer, DensityVolume volume, DensitySampler sampler) {
        for (int start = 0; start < volume.size(); start += volume.sizeY()) {
            float value = sampler.sampleValue(context, volume.x(start), volume.minY(), volume.z(start));
            for (int i = start; i < start + volume.sizeY(); i++) {
                outputBuffer.set(i, value);
            }
        }
    }

    /** A sampler bound to the context it is sampled in. */
    record Bound(DensitySampler sampler, SamplerContext context) {
        public float sample(int x, int y, int z) {
            return this.sampler.sampleValue(this.context, x, y, z);
        }
    }
}
