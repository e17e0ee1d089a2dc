// Stand-in for Minecraft 1.7.10's PropertyManager (server.properties), written for this project; not the real game.
package net.minecraft.server.dedicated;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads server.properties, adds six defaults for missing keys and writes the file only if one was
 * added; unlike the game's class, it has no getters, so no other code can read these values.
 */
public class PropertyManager {
	private static final Logger LOG = LogManager.getLogger("MinecraftServer");

	private final Properties serverProperties = new Properties();
	private final File serverPropertiesFile;

	/** Reads the file; missing keys get their defaults, and the file is written if any was missing. */
	public PropertyManager(File file) throws IOException {
		this.serverPropertiesFile = file;
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				serverProperties.load(in);
			} finally {
				in.close();
			}
		} else {
			LOG.info("Generating new properties file");
		}
		boolean added = setDefault("level-name", "world");
		added |= setDefault("server-port", "25565");
		added |= setDefault("motd", "A Minecraft Server");
		added |= setDefault("max-players", "20");
		added |= setDefault("view-distance", "10");
		added |= setDefault("online-mode", "true");
		if (added) save();
	}

	private boolean setDefault(String key, String value) {
		if (serverProperties.containsKey(key)) return false;
		serverProperties.setProperty(key, value);
		return true;
	}

	private void save() throws IOException {
		OutputStream out = new FileOutputStream(serverPropertiesFile);
		try {
			serverProperties.store(out, "Minecraft server properties");
		} finally {
			out.close();
		}
	}
}
