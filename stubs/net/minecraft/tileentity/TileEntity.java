// Stand-in for Minecraft 1.7.10's TileEntity, written for this project; not the real game.
package net.minecraft.tileentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.World;

public class TileEntity {
	/** Tile entity id (as saved in NBT) -> class. */
	private static Map field_145855_i = new HashMap();

	static {
		// Only these two ids are known here, whereas the game registers every tile entity id.
		field_145855_i.put("Chest", TileEntityChest.class);
		field_145855_i.put("Furnace", TileEntityFurnace.class);
	}

	private World world;
	private int x;
	private int y;
	private int z;

	/** Host: a new tile entity of the id, or null for an unknown id. */
	public static TileEntity createById(String id) throws ReflectiveOperationException {
		Class<?> c = (Class<?>) field_145855_i.get(id);
		return c == null ? null : (TileEntity) c.newInstance();
	}

	/** Host: called by World.setTileEntity. */
	public void place(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + x + ", " + y + ", " + z + (world != null ? " in " + world.field_73011_w.func_80007_l() : "") + "]";
	}
}
