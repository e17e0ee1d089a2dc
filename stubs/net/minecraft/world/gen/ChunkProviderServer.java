// Stand-in for Minecraft 1.7.10's ChunkProviderServer, written for this project; not the real game.
package net.minecraft.world.gen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class ChunkProviderServer implements IChunkProvider {
	private final World world;
	private final Map<ChunkCoordIntPair, Chunk> chunksByPosition = new HashMap<ChunkCoordIntPair, Chunk>();
	private final List loadedChunks = new ArrayList();

	public ChunkProviderServer(World world) {
		this.world = world;
	}

	/** The loaded chunks (the provider's own list). */
	public List func_152380_a() {
		return loadedChunks;
	}

	@Override
	public int func_73152_e() {
		return chunksByPosition.size();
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
			// Creates an empty chunk in this stub, unlike Minecraft, which reads the chunk from
			// the save or generates it.
			chunk = new Chunk(world, chunkX, chunkZ);
			chunksByPosition.put(key, chunk);
			loadedChunks.add(chunk);
		}
		return chunk;
	}
}
