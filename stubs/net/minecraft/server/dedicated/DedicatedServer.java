// Stand-in for Minecraft 1.7.10's DedicatedServer, written for this project; not the real game.
// On its server thread it reads server.properties and loads the mods before the worlds.
package net.minecraft.server.dedicated;

import java.io.File;

import net.minecraft.launchwrapper.Launch;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import cpw.mods.fml.common.Loader;

public class DedicatedServer extends MinecraftServer {
	private static final Logger LOG = LogManager.getLogger("MinecraftServer");

	private PropertyManager settings;

	public DedicatedServer(File runDirectory) {
		super(runDirectory);
	}

	@Override
	protected void startServer() throws Exception {
		LOG.info("Starting minecraft server version 1.7.10");
		settings = new PropertyManager(new File(runDirectory, "server.properties"));
		Loader.instance().loadMods(Launch.MOD_CLASS);
		super.startServer();
	}
}
