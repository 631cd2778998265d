/* Stand-in for the host: Minecraft's BlockPos, a block position. */
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public int getX() {
        return this.x;
    }

    public int getZ() {
        return this.z;
    }
}
