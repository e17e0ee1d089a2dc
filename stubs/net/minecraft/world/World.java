// Stand-in for Minecraft 1.7.10's World, written for this project; not the real game.
// A world holds real lists of its entities and ticking tile entities, and its loaded chunks (through
// its chunk provider). It stores no blocks: the only solid blocks it knows are those holding a tile
// entity, which is what its ray trace can hit.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public abstract class World {
	/** The dimension. */
	public final WorldProvider field_73011_w;
	/** Loaded entities. */
	public List field_72996_f = new ArrayList();
	/** Loaded (ticking) tile entities. */
	public List field_147482_g = new ArrayList();
	/** True on the client. */
	public boolean field_72995_K;
	protected IChunkProvider chunkProvider;

	protected World(WorldProvider provider, boolean remote) {
		this.field_73011_w = provider;
		this.field_72995_K = remote;
	}

	/** The chunk provider. */
	public IChunkProvider func_72863_F() {
		return chunkProvider;
	}

	/** Posts EntityJoinWorldEvent on the Forge bus and, unless it is canceled, adds the entity. */
	public boolean spawnEntityInWorld(Entity entity) {
		if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) return false;
		field_72996_f.add(entity);
		return true;
	}

	public void removeEntity(Entity entity) {
		// This removes the entity at once, whereas the game only marks it dead and drops it at the
		// next entity update.
		field_72996_f.remove(entity);
	}

	/** Places the tile entity at the block position (loading its chunk), replacing any there. */
	public void setTileEntity(int x, int y, int z, TileEntity tileEntity) {
		Chunk chunk = chunkProvider.loadChunk(x >> 4, z >> 4);
		tileEntity.place(this, x, y, z);
		Object old = chunk.field_150816_i.put(Chunk.positionKey(x, y, z), tileEntity);
		if (old != null) field_147482_g.remove(old);
		field_147482_g.add(tileEntity);
	}

	/** The tile entity at the block position, or null (also when its chunk is not loaded). */
	public TileEntity getTileEntity(int x, int y, int z) {
		Chunk chunk = chunkProvider.getLoadedChunk(x >> 4, z >> 4);
		return chunk == null ? null : (TileEntity) chunk.field_150816_i.get(Chunk.positionKey(x, y, z));
	}

	/**
	 * Ray trace from one point to another: the first block on the way that holds a tile entity, or
	 * null. The flags (stop on liquids, ignore blocks without a box, return the last block passed)
	 * change nothing, as this world has no liquids and no other blocks.
	 */
	public MovingObjectPosition func_147447_a(Vec3 from, Vec3 to, boolean stopOnLiquid, boolean ignoreBlockWithoutBoundingBox, boolean returnLastUncollidableBlock) {
		double dx = to.x - from.x;
		double dy = to.y - from.y;
		double dz = to.z - from.z;
		// This samples 16 points per block of distance, so a ray can clip a block corner
		// unnoticed, unlike the game's exact block stepping.
		int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 16));
		int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE, lastZ = Integer.MIN_VALUE;
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / steps;
			double px = from.x + dx * t, py = from.y + dy * t, pz = from.z + dz * t;
			int bx = (int) Math.floor(px), by = (int) Math.floor(py), bz = (int) Math.floor(pz);
			if (bx == lastX && by == lastY && bz == lastZ) continue;
			lastX = bx;
			lastY = by;
			lastZ = bz;
			if (getTileEntity(bx, by, bz) != null) return new MovingObjectPosition(bx, by, bz, Vec3.func_72443_a(px, py, pz));
		}
		return null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + field_73011_w.func_80007_l() + "]";
	}
}
