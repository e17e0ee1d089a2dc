// Stand-in for Forge's DimensionManager (Minecraft 1.7.10), written for this project; not the real Forge.
package net.minecraftforge.common;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

public class DimensionManager {
	private static final Map<Integer, WorldServer> worlds = new LinkedHashMap<Integer, WorldServer>();

	public static synchronized WorldServer getWorld(int id) {
		return worlds.get(id);
	}

	/**
	 * Host: loads (or, with null, unloads) a dimension's world and refreshes the server's world
	 * array to the loaded worlds, in load order.
	 */
	public static synchronized void setWorld(int id, WorldServer world) {
		if (world != null) worlds.put(id, world);
		else worlds.remove(id);
		MinecraftServer server = MinecraftServer.func_71276_C();
		if (server != null) server.field_71305_c = worlds.values().toArray(new WorldServer[worlds.size()]);
	}

	/** The save folder of the running server (<run dir>/world), or null while no overworld is loaded. */
	public static File getCurrentSaveRootDirectory() {
		// A fixed ./world; Forge takes the overworld save handler's directory.
		return getWorld(0) != null ? new File(new File("."), "world") : null;
	}
}
