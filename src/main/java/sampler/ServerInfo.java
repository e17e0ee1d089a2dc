/*
 * Answers queries about the running server. Worlds come from DimensionManager or from the world
 * array of the server instance, and loaded chunks come from a world's provider when it is a
 * ChunkProviderServer. Server properties are copied out of the dedicated server by reflection.
 * Player, display list and GL queries return null, zero or an empty array.
 */
package sampler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraftforge.common.DimensionManager;
import sampler.util.Reflection;

public class ServerInfo {
	public EntityPlayer getPlayer() {
		return null;
	}

	public World getWorld(int dimension) {
		return DimensionManager.getWorld(dimension);
	}
	
	public List getWorlds() {
		WorldServer[] mcWorlds = MinecraftServer.func_71276_C().field_71305_c;
		// Copies the array into a new list sized to match, so callers can change the list without
		// touching the server's array.
		List worlds = new ArrayList(mcWorlds.length);
		for (WorldServer world : mcWorlds)
			worlds.add(world);
		return worlds;
	}

	public List getLoadedChunks(World world) {
		// Any other provider type gives null, so callers must handle a null list.
		if (world.func_72863_F() instanceof ChunkProviderServer)
			return ((ChunkProviderServer)world.func_72863_F()).func_152380_a();
		return null;
	}

	public int getDisplayListCount() {
		return 0;
	}

	// Reads the dedicated server's property manager and its backing Properties by reflection.
	public Map getServerProperties() {
		Object propertyManager = Reflection.getFieldValue(Reflection.findField(Reflection.findClass("net.minecraft.server.dedicated.DedicatedServer"), Reflection.findClass("net.minecraft.server.dedicated.PropertyManager")), MinecraftServer.func_71276_C());
		
		Properties properties = (Properties)Reflection.getFieldValue(Reflection.findField(Reflection.findClass("net.minecraft.server.dedicated.PropertyManager"), Properties.class), propertyManager);
		
		// Each key and value is cast to String, so a non-String entry in the Properties would
		// throw ClassCastException.
		Map serverProperties = new HashMap(properties.size());
		for (Map.Entry entry : properties.entrySet())
			serverProperties.put((String)entry.getKey(), (String)entry.getValue());
		
		return serverProperties;
	}

	public File getRunDirectory() {
		// Resolves against the process's working directory.
		return new File(".");
	}

	public String[] getGlInfo() {
		return new String[0];
	}
}
