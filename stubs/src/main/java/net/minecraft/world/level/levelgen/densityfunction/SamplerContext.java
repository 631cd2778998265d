/* Stand-in for the host: the context a compiled density sampler is sampled in (the stand-in caches nothing). */
package net.minecraft.world.level.levelgen.densityfunction;

public final class SamplerContext {
    public static final SamplerContext EMPTY_UNCACHED = new SamplerContext();

    private SamplerContext() {}
}
