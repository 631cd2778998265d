/*
 * Renders a 72 by 72 top-down map of the overworld on background threads and returns it as one
 * opaque ARGB int per pixel. A request waits until tick has seen 150 ms pass since the latest
 * call, and then start launches a job on a small daemon pool. Every worker takes task numbers from
 * one shared counter, first a rough pass that fills each 4 by 4 block from its centre sample and
 * then an exact pass that samples every remaining pixel, both in centre-out block order. The
 * render thread calls colors, which re-shades the job only after its version counter has moved. A
 * generation counter shared by request, cancel and the workers makes a stale job stop at its next
 * task.
 */
package com.daldazo.betterworldgen.client;

import com.daldazo.betterworldgen.BetterWorldGeneration;
import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.worldgen.PreviewSampler;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

final class WorldPreview {
    static final int SIZE = 72;
    static final int[] SCALES = {16, 32, 64, 128, 256, 512, 1024};

    private static final AtomicInteger THREAD_IDS = new AtomicInteger();
    /**
     * Leaves two cores free, capped at 4 and never below 1: 8 cores give 4 threads and 3 cores
     * give 1.
     */
    private static final int THREADS = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() - 2));
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREADS, runnable -> {
        Thread thread = new Thread(runnable, "BetterWorldGen Preview " + THREAD_IDS.incrementAndGet());
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });

    /**
     * A burst of requests closer together than this starts only the last one.
     */
    private static final long DEBOUNCE_NANOS = 150_000_000L;
    private static final int COARSE = 4;
    /**
     * 72 / 4 gives 18 blocks per side and 324 blocks, so one job runs 648 tasks, 324 rough and
     * then 324 exact.
     */
    private static final int BLOCKS_PER_SIDE = SIZE / COARSE;
    private static final int BLOCKS = BLOCKS_PER_SIDE * BLOCKS_PER_SIDE;
    private static final int[] BLOCK_ORDER = centerOutOrder();
    private static final byte UNKNOWN = 0;
    private static final byte ROUGH = 1;
    private static final byte EXACT = 2;
    private static final int BACKGROUND = 0xFF202020;
    private static final double PREVIOUS_DIM = 0.55;
    private static final double ROUGH_DIM = 0.88;

    /**
     * Bumped by request and cancel; each job keeps the value it started with, and its workers
     * return as soon as the two differ.
     */
    private final AtomicInteger generation = new AtomicInteger();
    private volatile Job job;
    private volatile boolean unavailable;
    private volatile long lastDurationNanos;
    private volatile long lastCoarseNanos;
    /**
     * These fields and pending are used only by request, tick and cancel, never by the pool
     * threads.
     */
    private long requestedAt;
    private Request pending;
    private int scaleIndex = 2;
    private SamplerKey samplerKey;
    private PreviewSampler sampler;

    /**
     * Cache for colors, rebuilt when the job or its version changes.
     */
    private Job composedJob;
    private int composedVersion = -1;
    private int[] composed;

    int blocksPerPixel() {
        return SCALES[scaleIndex];
    }

    boolean canZoomIn() {
        return scaleIndex > 0;
    }

    boolean canZoomOut() {
        return scaleIndex < SCALES.length - 1;
    }

    /**
     * Clamps to the table, so zooming out at index 6 stays at 6; the new scale applies only to the
     * next request.
     */
    void zoom(int direction) {
        scaleIndex = Math.max(0, Math.min(SCALES.length - 1, scaleIndex + direction));
    }

    /**
     * Picks the smallest scale whose 72-pixel span covers the content: for 3000 blocks, 16×72=1152
     * and 32×72=2304 are too small and 64×72=4608 fits, so index 2; anything over 73728 keeps the
     * largest.
     */
    void fit(double contentBlocks) {
        scaleIndex = SCALES.length - 1;
        for (int i = 0; i < SCALES.length; i++) {
            if (SCALES[i] * SIZE >= contentBlocks) {
                scaleIndex = i;
                return;
            }
        }
    }

    long lastDurationNanos() {
        return lastDurationNanos;
    }

    long lastCoarseNanos() {
        return lastCoarseNanos;
    }

    boolean unavailable() {
        return unavailable;
    }

    float progress() {
        Job active = job;
        // Zero while a request is waiting; otherwise it is the share of finished exact blocks, so
        // 81 left of 324 gives 0.75.
        return pending != null || active == null ? 0.0F : (BLOCKS - active.exactLeft.get()) / (float) BLOCKS;
    }

    int[] colors() {
        Job active = job;
        if (active == null) {
            return null;
        }

        // The version is read before composing, so writes that land during compose trigger another
        // rebuild on the next call.
        int version = active.version.get();
        if (active != composedJob || version != composedVersion) {
            composed = compose(active);
            composedJob = active;
            composedVersion = version;
        }
        return composed;
    }

    void request(WorldCreationContext context, long seed, GenerationConfig config) {
        // The scale is captured now, so zooming afterwards does not change this request.
        pending = new Request(context, seed, config.withAlgorithm(GenerationConfig.ALGORITHM_CURRENT), blocksPerPixel());
        requestedAt = System.nanoTime();
        // Invalidates the running job at once, even before the debounce ends.
        generation.incrementAndGet();
    }

    void tick() {
        Request request = pending;
        // Must be called repeatedly; nothing starts until 150 ms have passed since the latest
        // request.
        if (request == null || System.nanoTime() - requestedAt < DEBOUNCE_NANOS) {
            return;
        }

        pending = null;
        // The current generation becomes the job id, so any later request or cancel makes this job
        // stale.
        start(request, generation.get());
    }

    void cancel() {
        generation.incrementAndGet();
        pending = null;
    }

    private void start(Request request, int id) {
        var generator = request.context().selectedDimensions().overworld();
        // For other generator types no job starts and the previous job is kept in job.
        if (!(generator instanceof NoiseBasedChunkGenerator)) {
            unavailable = true;
            return;
        }

        unavailable = false;
        // The picture now on screen, dimmed to 55%, fills the new job's pixels until they are
        // sampled, instead of the plain background.
        int[] shown = colors();
        Job active = new Job(id, request.blocksPerPixel(), shown == null ? null : dim(shown));
        job = active;
        SamplerKey key = new SamplerKey(
                generator,
                request.context().worldgenLoadContext(),
                request.seed(),
                request.config()
        );

        EXECUTOR.execute(() -> {
            // Checked before sampler creation, which may be slow, so a superseded job never builds
            // one.
            if (generation.get() != id) {
                return;
            }

            PreviewSampler sampler;
            try {
                sampler = sampler(key, request);
            } catch (RuntimeException exception) {
                BetterWorldGeneration.LOGGER.warn("Could not create the world preview", exception);
                unavailable = true;
                return;
            }

            Runnable worker = () -> {
                try {
                    int task;
                    // Tasks 0 to 323 are rough and 324 to 647 are exact. Every rough task is
                    // handed out before any exact one, but a rough task may still be running on
                    // another thread when an exact task starts.
                    while ((task = active.nextTask.getAndIncrement()) < BLOCKS * 2) {
                        if (generation.get() != id) {
                            return;
                        }

                        // Both passes use the same centre-out order: task 330 maps to
                        // BLOCK_ORDER[6].
                        int block = BLOCK_ORDER[task % BLOCKS];
                        if (task < BLOCKS) {
                            roughBlock(active, block, sampler);
                            if (active.roughLeft.decrementAndGet() == 0) {
                                lastCoarseNanos = System.nanoTime() - active.startedAt;
                            }
                        } else {
                            exactBlock(active, block, sampler);
                            // The full duration is kept only while the job is still current; the
                            // coarse time above is kept in either case.
                            if (active.exactLeft.decrementAndGet() == 0 && generation.get() == id) {
                                lastDurationNanos = System.nanoTime() - active.startedAt;
                            }
                        }
                        // Tells colors that the pixels changed and a new image is needed.
                        active.version.incrementAndGet();
                    }
                } catch (RuntimeException exception) {
                    BetterWorldGeneration.LOGGER.warn("World preview failed", exception);
                    unavailable = true;
                }
            };

            // The task running this loop becomes the last worker, so THREADS workers run in total.
            for (int i = 1; i < THREADS; i++) {
                EXECUTOR.execute(worker);
            }
            worker.run();
        });
    }

    /**
     * Synchronized so that concurrent starts build at most one sampler. It is reused when the
     * generator and registries are the same objects, the seed matches and the config is equal.
     */
    private synchronized PreviewSampler sampler(SamplerKey key, Request request) {
        if (sampler != null && key.matches(samplerKey)) {
            return sampler;
        }

        PreviewSampler created = PreviewSampler.create(
                key.generator(),
                request.context().worldgenLoadContext(),
                request.config(),
                request.seed()
        );
        samplerKey = key;
        sampler = created;
        return created;
    }

    private void roughBlock(Job active, int block, PreviewSampler sampler) {
        // A block number maps to a pixel corner: block 20 is column 2 and row 1, so left 8, top 4
        // and centre (10, 6).
        int left = block % BLOCKS_PER_SIDE * COARSE;
        int top = block / BLOCKS_PER_SIDE * COARSE;
        int cx = left + COARSE / 2;
        int cz = top + COARSE / 2;
        PreviewSampler.Column sample = sample(sampler, cx, cz, active.blocksPerPixel);
        int color = BiomeColors.of(sample.biome(), sample.height() < sampler.seaLevel());

        // An exact pixel inside this block is newer than this center sample
        synchronized (active) {
            for (int z = top; z < top + COARSE; z++) {
                for (int x = left; x < left + COARSE; x++) {
                    int index = z * SIZE + x;
                    if (active.state[index] == EXACT) {
                        continue;
                    }

                    active.heights[index] = sample.height();
                    active.biomeColors[index] = color;
                    // The centre was sampled at its own coordinates, so it is final and the exact
                    // pass skips it.
                    active.state[index] = x == cx && z == cz ? EXACT : ROUGH;
                }
            }
        }
    }

    private void exactBlock(Job active, int block, PreviewSampler sampler) {
        int left = block % BLOCKS_PER_SIDE * COARSE;
        int top = block / BLOCKS_PER_SIDE * COARSE;
        int[] heights = new int[COARSE * COARSE];
        int[] colors = new int[COARSE * COARSE];
        // Marks which slots hold fresh samples, because pixels that were already exact are left
        // untouched.
        boolean[] sampled = new boolean[COARSE * COARSE];

        for (int z = 0; z < COARSE; z++) {
            for (int x = 0; x < COARSE; x++) {
                int index = (top + z) * SIZE + left + x;
                boolean known;
                // Only the state check holds the lock. The slow column calls run outside it, so
                // compose and the other workers are not blocked.
                synchronized (active) {
                    known = active.state[index] == EXACT;
                }
                if (known) {
                    continue;
                }

                PreviewSampler.Column sample = sample(sampler, left + x, top + z, active.blocksPerPixel);
                heights[z * COARSE + x] = sample.height();
                colors[z * COARSE + x] = BiomeColors.of(sample.biome(), sample.height() < sampler.seaLevel());
                sampled[z * COARSE + x] = true;
            }
        }

        synchronized (active) {
            for (int i = 0; i < sampled.length; i++) {
                if (!sampled[i]) {
                    continue;
                }
                // A slot number maps back to a pixel: slot 6 is row 1 and column 2 of the block.
                int index = (top + i / COARSE) * SIZE + left + i % COARSE;
                active.heights[index] = heights[i];
                active.biomeColors[index] = colors[i];
                active.state[index] = EXACT;
            }
        }
    }

    private PreviewSampler.Column sample(PreviewSampler sampler, int pixelX, int pixelZ, int blocksPerPixel) {
        // Pixel 36 maps to block 0 on both axes; at 64 blocks per pixel, pixel 0 maps to -2304.
        return sampler.column((pixelX - SIZE / 2) * blocksPerPixel, (pixelZ - SIZE / 2) * blocksPerPixel);
    }

    private static int[] compose(Job job) {
        int[] result = new int[SIZE * SIZE];
        // Holding the job's lock keeps workers from writing halfway through the read.
        synchronized (job) {
            for (int z = 0; z < SIZE; z++) {
                for (int x = 0; x < SIZE; x++) {
                    int index = z * SIZE + x;
                    byte state = job.state[index];
                    if (state == UNKNOWN) {
                        result[index] = job.previous != null ? job.previous[index] : BACKGROUND;
                        continue;
                    }

                    int height = job.heights[index];
                    double brightness;
                    // Below height 63, brightness rises linearly from 0.55 at -10 to 1.0 at 63:
                    // height 26.5 gives 0.55 + 0.45 × 0.5 = 0.775.
                    if (height < 63) {
                        brightness = 0.55 + 0.45 * Math.max(0.0, Math.min(1.0, (height + 10.0) / 73.0));
                    } else {
                        // At the edge, or next to an unknown pixel, the pixel is compared with
                        // itself, which counts as a flat slope.
                        int west = x > 0 && job.state[index - 1] != UNKNOWN ? index - 1 : index;
                        int north = z > 0 && job.state[index - SIZE] != UNKNOWN ? index - SIZE : index;
                        double sunlight = height - job.heights[west] + (height - job.heights[north]);
                        // Example: height 103 with west 100 and north 101 gives a slope sum of 5,
                        // so 0.85 + 0.1 + 0.175 = 1.125; scale caps each channel at 255.
                        brightness = 0.85 + Math.min(0.25, (height - 63) / 400.0)
                                + Math.max(-0.3, Math.min(0.3, sunlight * 0.035));
                    }
                    if (state == ROUGH) {
                        // Rough pixels are drawn 12% darker than exact ones.
                        brightness *= ROUGH_DIM;
                    }
                    result[index] = scale(job.biomeColors[index], brightness);
                }
            }
        }
        return result;
    }

    private static int[] dim(int[] colors) {
        int[] result = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            result[i] = scale(colors[i], PREVIOUS_DIM);
        }
        return result;
    }

    /**
     * Blocks are sorted by squared distance from the grid centre, rounded to quarters, and then by
     * angle, so they fill in rings. With the centre at 9.0, the four blocks whose centres sit at
     * 8.5 or 9.5 on each axis come first.
     */
    private static int[] centerOutOrder() {
        Integer[] blocks = new Integer[BLOCKS];
        for (int i = 0; i < BLOCKS; i++) {
            blocks[i] = i;
        }

        double center = BLOCKS_PER_SIDE / 2.0;
        Arrays.sort(blocks, Comparator.<Integer>comparingDouble(block -> {
            double dx = block % BLOCKS_PER_SIDE + 0.5 - center;
            double dz = block / BLOCKS_PER_SIDE + 0.5 - center;
            return Math.round((dx * dx + dz * dz) * 4.0) / 4.0;
        }).thenComparingDouble(block -> {
            double dx = block % BLOCKS_PER_SIDE + 0.5 - center;
            double dz = block / BLOCKS_PER_SIDE + 0.5 - center;
            return Math.atan2(dz, dx);
        }));

        int[] order = new int[BLOCKS];
        for (int i = 0; i < BLOCKS; i++) {
            order[i] = blocks[i];
        }
        return order;
    }

    /**
     * Each RGB channel is multiplied and capped at 255. The input alpha is dropped and the result
     * is always opaque.
     */
    private static int scale(int color, double brightness) {
        int r = (int) Math.min(255.0, ((color >> 16) & 0xFF) * brightness);
        int g = (int) Math.min(255.0, ((color >> 8) & 0xFF) * brightness);
        int b = (int) Math.min(255.0, (color & 0xFF) * brightness);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    private record Request(WorldCreationContext context, long seed, GenerationConfig config, int blocksPerPixel) {
    }

    private record SamplerKey(ChunkGenerator generator, Object registries, long seed, GenerationConfig config) {
        /**
         * The generator and registries match only when they are the same objects, not merely equal
         * ones.
         */
        boolean matches(SamplerKey other) {
            return other != null
                    && generator == other.generator
                    && registries == other.registries
                    && seed == other.seed
                    && config.equals(other.config);
        }
    }

    /**
     * The per-pixel arrays are guarded by this object's monitor. A pixel goes from UNKNOWN to
     * ROUGH to EXACT and never leaves EXACT, because the rough pass skips exact pixels.
     */
    private static final class Job {
        final int id;
        final int blocksPerPixel;
        final int[] heights = new int[SIZE * SIZE];
        final int[] biomeColors = new int[SIZE * SIZE];
        final byte[] state = new byte[SIZE * SIZE];
        final int[] previous;
        /**
         * nextTask hands out task numbers, and the two counters count finished blocks per pass
         * down to zero.
         */
        final AtomicInteger nextTask = new AtomicInteger();
        final AtomicInteger roughLeft = new AtomicInteger(BLOCKS);
        final AtomicInteger exactLeft = new AtomicInteger(BLOCKS);
        final AtomicInteger version = new AtomicInteger();
        final long startedAt = System.nanoTime();

        Job(int id, int blocksPerPixel, int[] previous) {
            this.id = id;
            this.blocksPerPixel = blocksPerPixel;
            this.previous = previous;
        }
    }
}
