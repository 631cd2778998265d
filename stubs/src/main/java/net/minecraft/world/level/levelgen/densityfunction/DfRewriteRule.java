/* Stand-in for the host: a rule that rewrites a density-function tree node by node. */
package net.minecraft.world.level.levelgen.densityfunction;

@FunctionalInterface
public interface DfRewriteRule {
    DensityFunction rewrite(DensityFunction function);
}
