/* Stand-in for the host: a box of sample points for a bulk density sample. Points are numbered with y
   fastest, then z, then x; neighbouring points are step blocks apart. */
package net.minecraft.world.level.levelgen.densityfunction;

public record DensityVolume(int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ, int step) {
    public int size() {
        return this.sizeX * this.sizeY * this.sizeZ;
    }

    public int x(int index) {
        return this.minX + index / (this.sizeY * this.sizeZ) * this.step;
    }

    public int y(int index) {
        return this.minY + index % this.sizeY * this.step;
    }

    public int z(int index) {
        return this.minZ + index / this.sizeY % this.sizeZ * this.step;
    }
}
