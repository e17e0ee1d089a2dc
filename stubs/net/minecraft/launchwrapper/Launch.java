// Stand-in for launchwrapper's Launch, and for FML's part of starting Minecraft 1.7.10, written for
// this project; not the real launcher.
//
// main(new String[] {"server"}) or {"client"}: the physical side is set, the coremod
// (sampler.LoadingPlugin) is built first, then the game starts: a dedicated server on "Server thread",
// or a client on "Client thread" with its integrated server. The mod (sampler.SamplerMod) loads on
// that thread. Lines read from System.in are queued for the server's ticks (dedicated) or the client's
// ticks; "stop" or the end of input stops the game, and main returns (it throws if the game crashed).
// The run directory is the working directory.
package net.minecraft.launchwrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import cpw.mods.fml.relauncher.Side;

public class Launch {
	public static final String COREMOD_CLASS = "sampler.LoadingPlugin";
	public static final String MOD_CLASS = "sampler.SamplerMod";
	private static final Logger LOG = LogManager.getLogger("LaunchWrapper");

	public static Map<String, Object> blackboard = new HashMap<String, Object>();

	public static void main(String[] args) {
		String mode = args.length > 0 ? args[0] : "server";
		if (!mode.equals("server") && !mode.equals("client")) throw new IllegalArgumentException("Usage: Launch server|client");
		boolean client = mode.equals("client");
		File runDirectory = new File(".");

		blackboard.put("fml.deobfuscatedEnvironment", Boolean.FALSE);
		FMLCommonHandler.instance().setSide(client ? Side.CLIENT : Side.SERVER);
		FMLCommonHandler.instance().bus().unregisterAll();
		MinecraftForge.EVENT_BUS.unregisterAll();
		NetworkRegistry.INSTANCE.clearChannels();

		try {
			// Only injectData is called; the game also installs the coremod's transformers, which
			// never run here.
			IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) Class.forName(COREMOD_CLASS).newInstance();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("mcLocation", runDirectory);
			data.put("coremodLocation", null);
			data.put("runtimeDeobfuscationEnabled", Boolean.TRUE);
			// Unlike FML, no coremodList entry is passed, so reading it gives null.
			plugin.injectData(data);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Could not load the coremod " + COREMOD_CLASS, e);
		}

		Thread game;
		Minecraft minecraft = null;
		MinecraftServer server = null;
		if (client) {
			minecraft = new Minecraft(runDirectory, 854, 480);
			startConsole(minecraft, null);
			game = new Thread(minecraft, "Client thread");
			game.start();
		} else {
			server = new DedicatedServer(runDirectory);
			startConsole(null, server);
			server.startServerThread();
			game = server.getServerThread();
		}
		boolean interrupted = false;
		while (game.isAlive()) {
			try {
				game.join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) Thread.currentThread().interrupt();
		Throwable crash = client ? minecraft.getCrash() : server.getCrash();
		if (crash != null) throw new RuntimeException("The game crashed", crash);
	}

	private static void startConsole(final Minecraft minecraft, final MinecraftServer server) {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		Thread console = new Thread("Server console handler") {
			@Override
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) deliver(line);
				} catch (IOException e) {
					LOG.error("Exception handling console input", e);
				}
				deliver("stop");
			}

			private void deliver(String line) {
				if (minecraft != null) minecraft.addConsoleLine(line);
				else server.addConsoleLine(line);
			}
		};
		console.setDaemon(true);
		console.start();
	}
}
