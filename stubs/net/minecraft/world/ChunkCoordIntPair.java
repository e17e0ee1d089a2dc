// Stand-in for Minecraft 1.7.10's ChunkCoordIntPair (a chunk position), written for this project; not the real game.
package net.minecraft.world;

public class ChunkCoordIntPair {
	public final int x;
	public final int z;

	public ChunkCoordIntPair(int x, int z) {
		this.x = x;
		this.z = z;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChunkCoordIntPair && ((ChunkCoordIntPair) o).x == x && ((ChunkCoordIntPair) o).z == z;
	}

	@Override
	public int hashCode() {
		return 31 * x + z;
	}

	@Override
	public String toString() {
		return "[" + x + ", " + z + "]";
	}
}
