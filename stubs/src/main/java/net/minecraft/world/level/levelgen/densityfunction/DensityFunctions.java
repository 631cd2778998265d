/* Stand-in for the host: Minecraft's density-function node types (the few the stand-in's overworld uses). */
package net.minecraft.world.level.levelgen.densityfunction;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Interval;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Six node types computing floats; Minecraft's DensityFunctions has many more types, all computing
 * doubles.
 */
public final class DensityFunctions {
    private static final int ALL_AXES = DensityFunction.AXIS_X | DensityFunction.AXIS_Y | DensityFunction.AXIS_Z;

    private DensityFunctions() {}

    /** Samples in bulk once per column when the sampler does not depend on y. */
    private static void sampleVolume(int axes, DensitySampler sampler, SamplerContext context, DensityBuffer buffer, DensityVolume volume) {
        if ((axes & DensityFunction.AXIS_Y) == 0) {
            DensitySampler.sampleVolumeFlat(context, buffer, volume, sampler);
        } else {
            DensitySampler.sampleVolumeNaive(context, buffer, volume, sampler);
        }
    }

    /** A reference to a registered function. */
    public record HolderHolder(Holder<DensityFunction> function) implements DensityFunction {
        @Override
        public DensitySampler compileSampler(CompileContext context) {
            return this.function.value().compileSampler(context);
        }

        /** Rewrites the referenced function and keeps the holder's key. */
        @Override
        public DensityFunction rewriteChildren(DfRewriteRule rewriter) {
            DensityFunction value = this.function.value();
            DensityFunction rewritten = rewriter.rewrite(value);
            if (rewritten == value) return this;
            return new HolderHolder(this.function.unwrapKey()
                .<Holder<DensityFunction>>map(key -> new Holder.Reference<>(key, rewritten))
                .orElseGet(() -> Holder.direct(rewritten)));
        }

        @Override
        public Interval range() {
            return this.function.value().range();
        }

        @Override
        public @Axes int domainAxes() {
            return this.function.value().domainAxes();
        }

        /**
         * Returns the referenced function's codec, whereas Minecraft's HolderHolder throws
         * UnsupportedOperationException when asked for a codec.
         */
        @Override
        public MapCodec<? extends DensityFunction> codec() {
            return this.function.value().codec();
        }
    }

    public record Constant(float value) implements DensityFunction {
        private static final MapCodec<Constant> CODEC = MapCodec.of("constant");

        @Override
        public DensitySampler compileSampler(CompileContext context) {
            return (c, x, y, z) -> this.value;
        }

        @Override
        public DensityFunction rewriteChildren(DfRewriteRule rewriter) {
            return this;
        }

        @Override
        public Interval range() {
            return Interval.of(this.value, this.value);
        }

        @Override
        public @Axes int domainAxes() {
            return 0;
        }

        @Override
        public MapCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    /** Goes linearly from fromValue at fromY to toValue at toY, constant beyond. */
    public record YClampedGradient(int fromY, int toY, float fromValue, float toValue) implements DensityFunction {
        private static final MapCodec<YClampedGradient> CODEC = MapCodec.of("y_clamped_gradient");

        @Override
        public DensitySampler compileSampler(CompileContext context) {
            return (c, x, y, z) -> {
                float t = Math.clamp((y - this.fromY) / (float) (this.toY - this.fromY), 0.0F, 1.0F);
                return this.fromValue + t * (this.toValue - this.fromValue);
            };
        }

        @Override
        public DensityFunction rewriteChildren(DfRewriteRule rewriter) {
            return this;
        }

        @Override
        public Interval range() {
            return Interval.of(Math.min(this.fromValue, this.toValue), Math.max(this.fromValue, this.toValue));
        }

        @Override
        public @Axes int domainAxes() {
            return AXIS_Y;
        }

        @Override
        public MapCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    /** Seeded noise at (x * xzScale, y * yScale, z * xzScale); a yScale of 0 makes it flat. */
    public record Noise(ResourceKey<NormalNoise.NoiseParameters> noise, double xzScale, double yScale) implements DensityFunction {
        private static final MapCodec<Noise> CODEC = MapCodec.of("noise");

        @Override
        public DensitySampler compileSampler(CompileContext context) {
            NormalNoise noise = context.noise(this.noise);
            int axes = this.domainAxes();
            return new DensitySampler() {
                @Override
                public float sampleValue(SamplerContext c, int x, int y, int z) {
                    return (float) noise.getValue(x * Noise.this.xzScale, y * Noise.this.yScale, z * Noise.this.xzScale);
                }

                @Override
                public void sampleVolume(SamplerContext c, DensityBuffer buffer, DensityVolume volume) {
                    DensityFunctions.sampleVolume(axes, this, c, buffer, volume);
                }
            };
        }

        @Override
        public DensityFunction rewriteChildren(DfRewriteRule rewriter) {
            return this;
        }

        /**
         * One fixed bound for every noise; Minecraft takes each noise's bound from its own octaves
         * and amplitudes.
         */
        @Override
        public Interval range() {
            return Interval.of(-NormalNoise.MAX_VALUE, NormalNoise.MAX_VALUE);
        }

        @Override
        public @Axes int domainAxes() {
            return this.yScale == 0.0D ? AXIS_X | AXIS_Z : ALL_AXES;
        }

        @Override
        public MapCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    /** Sum or product of two functions. */
    public record Ap2(Type type, DensityFunction argument1, DensityFunction argument2) implements DensityFunction {
        private static final MapCodec<Ap2> CODEC = MapCodec.of("ap2");

        /**
         * Only ADD and MUL here; Minecraft's Ap2 also has MIN and MAX.
         */
        public enum Type {
            ADD,
            MUL
        }

        private float apply(float a, float b) {
            return this.type == Type.ADD ? a + b : a * b;
        }

        @Override
        public DensitySampler compileSampler(CompileContext context) {
            DensitySampler first = this.argument1.compileSampler(context);
            DensitySampler second = this.argument2.compileSampler(context);
            int axes = this.domainAxes();
            return new DensitySampler() {
                @Override
                public float sampleValue(SamplerContext c, int x, int y, int z) {
                    // Always samples both sides; Minecraft's MUL skips the second argument when
                    // the first is zero.
                    return Ap2.this.apply(first.sampleValue(c, x, y, z), second.sampleValue(c, x, y, z));
                }

                @Override
                public void sampleVolume(SamplerContext c, DensityBuffer buffer, DensityVolume volume) {
                    if ((axes & AXIS_Y) == 0) {
                        DensitySampler.sampleVolumeFlat(c, buffer, volume, this);
                        return;
                    }
                    DensityBuffer other = new DensityBuffer(buffer.size());
                    first.sampleVolume(c, buffer, volume);
                    second.sampleVolume(c, other, volume);
                    for (int i = 0; i < buffer.size(); i++) {
                        buffer.set(i, Ap2.this.apply(buffer.get(i), other.get(i)));
                    }
                }
            };
        }

        @Override
        public DensityFunction rewriteChildren(DfRewriteRule rewriter) {
            DensityFunction first = rewriter.rewrite(this.argument1);
            DensityFunction second = rewriter.rewrite(this.argument2);
            return first == this.argument1 && second == this.argument2 ? this : new Ap2(this.type, first, second);
        }

        @Override
        public Interval range() {
            Interval a = this.argument1.range();
            Interval b = this.argument2.range();
            if (this.type == Type.ADD) return Interval.of(a.min() + b.min(), a.max() + b.max());
            float p = a.min() * b.min(), q = a.min() * b.max(), r = a.max() * b.min(), s = a.max() * b.max();
            return Interval.of(Math.min(Math.min(p, q), Math.min(r, s)), Math.max(Math.max(p, q), Math.max(r, s)));
        }

        @Override
        public @Axes int domainAxes() {
            return this.argument1.domainAxes() | this.argument2.domainAxes();
        }

        @Override
        public MapCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    /**
     * Piecewise-linear spline over a coordinate function: between two points the value goes linearly from one
     * point's value to the next; before the first and after the last point it stays at that point's value. The
     * values are functions themselves (constants or nested splines).
     */
    public record Spline(Coordinate coordinate, List<Point> points) implements DensityFunction {
        private static final MapCodec<Spline> CODEC = MapCodec.of("spline");

        public record Point(float location, DensityFunction value) {}

        /** The function a spline is laid over. */
        public record Coordinate(DensityFunction function) {
            public Coordinate rewriteChildren(DfRewriteRule rewriter) {
                DensityFunction function = rewriter.rewrite(this.function);
                return function == this.function ? this : new Coordinate(function);
            }
        }

        @Override
        public DensitySampler compileSampler(CompileContext context) {
            DensitySampler input = this.coordinate.function().compileSampler(context);
            int count = this.points.size();
            float[] locations = new float[count];
            DensitySampler[] values = new DensitySampler[count];
            for (int i = 0; i < count; i++) {
                locations[i] = this.points.get(i).location();
                values[i] = this.points.get(i).value().compileSampler(context);
            }
            int axes = this.domainAxes();
            return new DensitySampler() {
                // Linear between points and flat past the ends; Minecraft's spline is a cubic
                // curve using each point's derivative and extends linearly past its ends.
                @Override
                public float sampleValue(SamplerContext c, int x, int y, int z) {
                    float at = input.sampleValue(c, x, y, z);
                    if (at <= locations[0]) return values[0].sampleValue(c, x, y, z);
                    for (int i = 1; i < count; i++) {
                        if (at < locations[i]) {
                            float t = (at - locations[i - 1]) / (locations[i] - locations[i - 1]);
                            float from = values[i - 1].sampleValue(c, x, y, z);
                            return from + t * (values[i].sampleValue(c, x, y, z) - from);
                        }
                    }
                    return values[count - 1].sampleValue(c, x, y, z);
                }

                @Override
                public void sampleVolume(SamplerContext c, DensityBuffer buffer, DensityVolume volume) {
                    DensityFunctions.sampleVolume(axes, this, c, buffer, volume);
                }
            };
        }

        @Override
        public DensityFunction rewriteChildren(DfRewriteRule rewriter) {
            Coordinate coordinate = this.coordinate.rewriteChildren(rewriter);
            List<Point> points = this.points.stream()
                .map(point -> new Point(point.location(), rewriter.rewrite(point.value())))
                .toList();
            boolean same = coordinate == this.coordinate;
            for (int i = 0; same && i < points.size(); i++) {
                same = points.get(i).value() == this.points.get(i).value();
            }
            return same ? this : new Spline(coordinate, points);
        }

        @Override
        public Interval range() {
            float min = Float.POSITIVE_INFINITY, max = Float.NEGATIVE_INFINITY;
            for (Point point : this.points) {
                min = Math.min(min, point.value().range().min());
                max = Math.max(max, point.value().range().max());
            }
            return Interval.of(min, max);
        }

        @Override
        public @Axes int domainAxes() {
            int axes = this.coordinate.function().domainAxes();
            for (Point point : this.points) {
                axes |= point.value().domainAxes();
            }
            return axes;
        }

        @Override
        public MapCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }
}
