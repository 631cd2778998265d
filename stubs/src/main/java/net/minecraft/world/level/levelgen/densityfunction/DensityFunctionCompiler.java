/* Stand-in for the host: compiles density functions of one world (seed and noises) into cached samplers;
   each function is first rewritten bottom-up with its holder references inlined. */
package net.minecraft.world.level.levelgen.densityfunction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class DensityFunctionCompiler implements DensityFunction.CompileContext {
    /** Replaces a holder reference by the function it refers to. */
    private static final DfRewriteRule INLINE =
        function -> function instanceof DensityFunctions.HolderHolder holder ? holder.function().value() : function;

    private final long seed;
    private final HolderGetter<NormalNoise.NoiseParameters> noises;
    private final Map<DensityFunction, DensitySampler> samplers = new ConcurrentHashMap<>();
    private final Map<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise> instances = new ConcurrentHashMap<>();
    /** The rewrite step: children first, then the inlining rule. */
    private final DfRewriteRule rewrite = new DfRewriteRule() {
        @Override
        public DensityFunction rewrite(DensityFunction function) {
            return INLINE.rewrite(function.rewriteChildren(this));
        }
    };

    public DensityFunctionCompiler(long seed, HolderGetter<NormalNoise.NoiseParameters> noises) {
        this.seed = seed;
        this.noises = noises;
    }

    public DensitySampler getSampler(DensityFunction function) {
        return this.samplers.computeIfAbsent(function, key -> this.rewrite.rewrite(key).compileSampler(this));
    }

    @Override
    public NormalNoise noise(ResourceKey<NormalNoise.NoiseParameters> key) {
        return this.instances.computeIfAbsent(key, noise -> NormalNoise.create(
            RandomSource.create(this.seed ^ noise.location().toString().hashCode() * 0x9E3779B97F4A7C15L),
            this.noises.getOrThrow(noise).value()));
    }
}
