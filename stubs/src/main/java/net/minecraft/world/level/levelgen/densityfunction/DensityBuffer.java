/* Stand-in for the host: the output buffer of a bulk density sample. */
package net.minecraft.world.level.levelgen.densityfunction;

public final class DensityBuffer {
    private final float[] values;

    public DensityBuffer(int size) {
        this.values = new float[size];
    }

    public int size() {
        return this.values.length;
    }

    public float get(int index) {
        return this.values[index];
    }

    public void set(int index, float value) {
        this.values[index] = value;
    }
}
