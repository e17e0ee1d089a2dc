// Stand-in for Minecraft 1.7.10's Chunk, written for this project; not the real game.
// It holds only its tile entities.
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.World;

public class Chunk {
	private final World world;
	private final int chunkX;
	private final int chunkZ;
	/** Tile entities by position in the chunk (packed x | z << 4 | y << 8). */
	public Map field_150816_i = new HashMap();

	public Chunk(World world, int chunkX, int chunkZ) {
		this.world = world;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
	}

	/** Host: the key of a block position in the tile entity map. */
	public static Integer positionKey(int x, int y, int z) {
		return Integer.valueOf((x & 15) | (z & 15) << 4 | y << 8);
	}

	@Override
	public String toString() {
		return "Chunk[" + chunkX + ", " + chunkZ + "] in " + world.field_73011_w.func_80007_l();
	}
}
