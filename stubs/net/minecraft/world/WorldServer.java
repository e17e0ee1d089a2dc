// Stand-in for Minecraft 1.7.10's WorldServer, written for this project; not the real game.
package net.minecraft.world;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.gen.ChunkProviderServer;

public class WorldServer extends World {
	public WorldServer(MinecraftServer server, int dimension) {
		super(WorldProvider.forDimension(dimension), false);
		this.chunkProvider = new ChunkProviderServer(this);
	}
}
