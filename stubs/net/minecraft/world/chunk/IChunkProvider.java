// Stand-in for Minecraft 1.7.10's IChunkProvider, written for this project; not the real game.
package net.minecraft.world.chunk;

public interface IChunkProvider {
	/** How many chunks are loaded. */
	int func_73152_e();

	/** The loaded chunk at these chunk coordinates, or null. */
	Chunk getLoadedChunk(int chunkX, int chunkZ);

	/** Loads the chunk if needed and returns it. */
	Chunk loadChunk(int chunkX, int chunkZ);
}
