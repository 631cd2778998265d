/* Stand-in for the host: Minecraft's density function, a node of the world-generation noise tree that is
   rewritten (holders inlined) and then compiled into a DensitySampler. */
package net.minecraft.world.level.levelgen.densityfunction;

import com.mojang.serialization.MapCodec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Interval;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public interface DensityFunction {
    int AXIS_X = 1;
    int AXIS_Y = 2;
    int AXIS_Z = 4;

    DensitySampler compileSampler(CompileContext context);

    /** Returns this node with each child rewritten by the rule (this same node when nothing changed). */
    DensityFunction rewriteChildren(DfRewriteRule rewriter);

    Interval range();

    /** Bit set of AXIS_X, AXIS_Y and AXIS_Z: the coordinates the value depends on. */
    @Axes int domainAxes();

    MapCodec<? extends DensityFunction> codec();

    /** Marks an int as a bit set of axes. */
    @Target(ElementType.TYPE_USE)
    @Retention(RetentionPolicy.SOURCE)
    @interface Axes {}

    /** What compiling needs: the world's seeded noises. */
    interface CompileContext {
        NormalNoise noise(ResourceKey<NormalNoise.NoiseParameters> key);
    }
}
