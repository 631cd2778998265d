/* Stand-in for the host: Minecraft's LevelChunk, here only the generated heights of its 16 x 16 columns
   (top solid block + 1, indexed localX * 16 + localZ). */
package net.minecraft.world.level.chunk;

public record LevelChunk(int chunkX, int chunkZ, int[] heights) {}
