/* Stand-in for the host: the compiled samplers of one compiler, bound to one sampler context. */
package net.minecraft.world.level.levelgen.densityfunction;

public final class DensitySamplerSet {
    private final DensityFunctionCompiler compiler;
    private final SamplerContext context;

    public DensitySamplerSet(DensityFunctionCompiler compiler, SamplerContext context) {
        this.compiler = compiler;
        this.context = context;
    }

    public DensitySampler.Bound get(DensityFunction function) {
        return new DensitySampler.Bound(this.compiler.getSampler(function), this.context);
    }
}
