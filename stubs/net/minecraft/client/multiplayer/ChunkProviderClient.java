// Stand-in for Minecraft 1.7.10's ChunkProviderClient, written for this project; not the real game.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

/**
 * Keeps client chunks by position; loadChunk returns the chunk already there, unlike Minecraft,
 * whose loadChunk always builds a new one.
 */
public class ChunkProviderClient implements IChunkProvider {
	private final World world;
	private final Map<ChunkCoordIntPair, Chunk> chunksByPosition = new HashMap<ChunkCoordIntPair, Chunk>();
	/** The loaded chunks. */
	private List field_73237_c = new ArrayList();

	public ChunkProviderClient(World world) {
		this.world = world;
	}

	@Override
	public int func_73152_e() {
		return field_73237_c.size();
	}

	@Override
	public Chunk getLoadedChunk(int chunkX, int chunkZ) {
		return chunksByPosition.get(new ChunkCoordIntPair(chunkX, chunkZ));
	}

	@Override
	public Chunk loadChunk(int chunkX, int chunkZ) {
		ChunkCoordIntPair key = new ChunkCoordIntPair(chunkX, chunkZ);
		Chunk chunk = chunksByPosition.get(key);
		if (chunk == null) {
			chunk = new Chunk(world, chunkX, chunkZ);
			chunksByPosition.put(key, chunk);
			field_73237_c.add(chunk);
		}
		return chunk;
	}
}
