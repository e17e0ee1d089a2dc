// Stand-in for Minecraft 1.7.10's WorldClient, written for this project; not the real game.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;

public class WorldClient extends World {
	public WorldClient(int dimension) {
		super(WorldProvider.forDimension(dimension), true);
		this.chunkProvider = new ChunkProviderClient(this);
	}
}
