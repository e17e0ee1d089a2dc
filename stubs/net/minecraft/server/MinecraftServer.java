// Stand-in for Minecraft 1.7.10's MinecraftServer (with FML's server hooks), written for this project;
// not the real game. Used as is for the client's integrated server; DedicatedServer extends it.
//
// On its thread "Server thread": worlds for dimensions 0, -1 and 1 (a few spawn chunks loaded in 0),
// FMLServerStartingEvent, FMLServerStartedEvent, then 20 ticks a second, each ServerTickEvent START,
// queued tasks, one console line (so what a command queues for the next tick is out before a following
// "stop"), received packets, ServerTickEvent END. When stopped:
// FMLServerStoppingEvent on this thread, worlds unloaded.
package net.minecraft.server;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.ForgeChunkManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

public class MinecraftServer implements ICommandSender, Runnable {
	private static final Logger LOG = LogManager.getLogger("MinecraftServer");
	private static final int[] DIMENSIONS = {0, -1, 1};
	private static volatile MinecraftServer mcServer;

	/** The loaded worlds. */
	public WorldServer[] field_71305_c = new WorldServer[0];
	protected final File runDirectory;
	private final CommandHandler commandManager = new CommandHandler();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
	private final Queue<String> consoleLines = new ConcurrentLinkedQueue<String>();
	private final List<NetworkManager> connections = new CopyOnWriteArrayList<NetworkManager>();
	private volatile boolean serverRunning = true;
	private volatile boolean serverStarted;
	private volatile boolean serverStopped;
	private volatile Throwable crash;
	private Thread serverThread;

	public MinecraftServer(File runDirectory) {
		this.runDirectory = runDirectory;
		mcServer = this;
	}

	/** The running server. */
	public static MinecraftServer func_71276_C() {
		return mcServer;
	}

	/** The server's command handler. */
	public CommandHandler func_71187_D() {
		return commandManager;
	}

	/** The server console: each message is printed as one line. */
	@Override
	public void func_145747_a(IChatComponent message) {
		// This prints to standard output, whereas the game's server logs the text through its
		// logger at info level.
		System.out.println(message.func_150260_c());
	}

	@Override
	public String func_70005_c_() {
		return "Server";
	}

	public void startServerThread() {
		serverThread = new Thread(this, "Server thread");
		serverThread.start();
	}

	public Thread getServerThread() {
		return serverThread;
	}

	public boolean isServerStarted() {
		return serverStarted;
	}

	public boolean isServerStopped() {
		return serverStopped;
	}

	/** What ended the server thread abnormally, or null. */
	public Throwable getCrash() {
		return crash;
	}

	/** Ends the tick loop after the current tick (call on the server thread, or queue it). */
	public void initiateShutdown() {
		serverRunning = false;
	}

	/** Runs the task on the server thread during the next tick. */
	public void addTask(Runnable task) {
		tasks.add(task);
	}

	/** A console line, run at a tick (one line per tick): "stop", a host directive ('@') or a command. */
	public void addConsoleLine(String line) {
		consoleLines.add(line);
	}

	/** The server side of a new connection; its packets are processed at each tick. */
	public void addConnection(NetworkManager manager) {
		connections.add(manager);
	}

	protected void startServer() throws Exception {
		new File(runDirectory, "world").mkdirs();
		for (int dimension : DIMENSIONS) {
			WorldServer world = new WorldServer(this, dimension);
			DimensionManager.setWorld(dimension, world);
			ForgeChunkManager.loadWorld(world);
		}
		WorldServer overworld = DimensionManager.getWorld(0);
		// This loads only 3x3 chunks around the origin, whereas the game preloads 25x25 chunks
		// around the world spawn.
		for (int x = -1; x <= 1; x++)
			for (int z = -1; z <= 1; z++)
				overworld.func_72863_F().loadChunk(x, z);
	}

	@Override
	public void run() {
		try {
			long startTime = System.nanoTime();
			startServer();
			Loader.instance().fireModEvent(new FMLServerStartingEvent(this));
			Loader.instance().fireModEvent(new FMLServerStartedEvent());
			serverStarted = true;
			LOG.info("Done ({}s)! For help, type \"help\" or \"?\"", String.format("%.3f", (System.nanoTime() - startTime) / 1.0E9D));
			long lastTime = System.currentTimeMillis();
			long behind = 0L;
			long lastWarning = 0L;
			while (serverRunning) {
				long now = System.currentTimeMillis();
				long delta = now - lastTime;
				if (delta > 2000L && lastTime - lastWarning >= 15000L) {
					LOG.warn("Can't keep up! Did the system time change, or is the server overloaded? Running {}ms behind, skipping {} tick(s)", delta, delta / 50L);
					delta = 2000L;
					lastWarning = lastTime;
				}
				// A clock running backwards is clamped here with no message, whereas the game also
				// logs "Time ran backwards!".
				if (delta < 0L) delta = 0L;
				behind += delta;
				lastTime = now;
				while (behind > 50L && serverRunning) {
					behind -= 50L;
					tick();
				}
				Thread.sleep(Math.max(1L, 50L - behind));
			}
			Loader.instance().fireModEvent(new FMLServerStoppingEvent());
		} catch (Throwable t) {
			crash = t;
			LOG.error("Encountered an unexpected exception", t);
		} finally {
			for (NetworkManager connection : connections) connection.closeChannel();
			connections.clear();
			// Worlds are dropped without saving and no FMLServerStoppedEvent follows, unlike the
			// game.
			for (int dimension : DIMENSIONS) {
				WorldServer world = DimensionManager.getWorld(dimension);
				if (world == null) continue;
				ForgeChunkManager.unloadWorld(world);
				DimensionManager.setWorld(dimension, null);
			}
			serverStopped = true;
			LOG.info("Server stopped");
		}
	}

	private void tick() {
		FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
		Runnable task;
		while (serverRunning && (task = tasks.poll()) != null) task.run();
		// This runs one console line per tick, whereas the game's dedicated server runs every
		// pending command each tick.
		String line = serverRunning ? consoleLines.poll() : null;
		if (line != null) handleConsoleLine(line);
		for (NetworkManager connection : connections) connection.processReceivedPackets();
		FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
	}

	private void handleConsoleLine(String line) {
		line = line.trim();
		if (line.isEmpty()) return;
		if (line.equals("stop") || line.equals("/stop")) initiateShutdown();
		else if (line.startsWith("@")) runDirective(line);
		else commandManager.func_71556_a(this, line);
	}

	/**
	 * Host directives, answered on the console: "@entity <dim> <EntityName> <x> <y> <z>",
	 * "@tile <dim> <TileName> <x> <y> <z>", "@ticket <modid> <dim> <chunkX> <chunkZ>",
	 * "@stall <ms>" (this thread sleeps inside the tick).
	 */
	public void runDirective(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			if (w[0].equals("@entity") && w.length == 6) {
				World world = world(w[1]);
				Class<?> type = (Class<?>) EntityList.field_75625_b.get(w[2]);
				if (world == null || type == null) {
					reply("@entity: unknown " + (world == null ? "dimension " + w[1] : "entity " + w[2]));
					return;
				}
				Entity entity = (Entity) type.getConstructor(World.class).newInstance(world);
				entity.field_70165_t = Double.parseDouble(w[3]);
				entity.field_70163_u = Double.parseDouble(w[4]);
				entity.field_70161_v = Double.parseDouble(w[5]);
				world.func_72863_F().loadChunk((int) Math.floor(entity.field_70165_t) >> 4, (int) Math.floor(entity.field_70161_v) >> 4);
				boolean spawned = world.spawnEntityInWorld(entity);
				reply("@entity: " + entity + (spawned ? " spawned in " : " was refused by ") + world);
			} else if (w[0].equals("@tile") && w.length == 6) {
				World world = world(w[1]);
				TileEntity tileEntity = TileEntity.createById(w[2]);
				if (world == null || tileEntity == null) {
					reply("@tile: unknown " + (world == null ? "dimension " + w[1] : "tile entity " + w[2]));
					return;
				}
				world.setTileEntity(Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]), tileEntity);
				reply("@tile: " + tileEntity + " placed");
			} else if (w[0].equals("@ticket") && w.length == 5) {
				World world = world(w[2]);
				if (world == null) {
					reply("@ticket: unknown dimension " + w[2]);
					return;
				}
				ForgeChunkManager.Ticket ticket = ForgeChunkManager.requestTicket(w[1], world);
				ForgeChunkManager.forceChunk(ticket, new ChunkCoordIntPair(Integer.parseInt(w[3]), Integer.parseInt(w[4])));
				reply("@ticket: " + ticket);
			} else if (w[0].equals("@stall") && w.length == 2) {
				long ms = Long.parseLong(w[1]);
				Thread.sleep(ms);
				reply("@stall: stalled " + ms + " ms");
			} else {
				reply("Unknown directive: " + line + " (@entity <dim> <EntityName> <x> <y> <z>, @tile <dim> <TileName> <x> <y> <z>, @ticket <modid> <dim> <chunkX> <chunkZ>, @stall <ms>)");
			}
		} catch (NumberFormatException e) {
			reply(w[0] + ": bad number (" + e.getMessage() + ")");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ReflectiveOperationException e) {
			reply(w[0] + ": failed: " + e);
		} catch (IllegalStateException e) {
			reply(w[0] + ": failed: " + e.getMessage());
		}
	}

	private static World world(String dimension) {
		return DimensionManager.getWorld(Integer.parseInt(dimension));
	}

	private void reply(String text) {
		func_145747_a(new ChatComponentText(text));
	}

	/** A client at the other end of the connection logs in (on this thread). */
	public void loginPlayer(NetworkManager manager, String name) {
		if (!manager.isChannelOpen()) return;
		WorldServer world = DimensionManager.getWorld(0);
		EntityPlayerMP player = new EntityPlayerMP(this, world, name);
		// A fixed spot, whereas the game places a new player at the world's spawn point.
		player.field_70165_t = 0.5D;
		player.field_70163_u = 64.0D;
		player.field_70161_v = 0.5D;
		new NetHandlerPlayServer(this, manager, player);
		final double x = player.field_70165_t, y = player.field_70163_u, z = player.field_70161_v;
		manager.sendPacket(new NetworkManager.Packet() {
			@Override
			public void process(NetworkManager receiver) {
				Minecraft.func_71410_x().joinGame(receiver, x, y, z);
			}
		});
		world.spawnEntityInWorld(player);
		LOG.info("{}[{}] logged in", name, manager.func_74430_c());
		FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	/** The client at the other end of the connection left (on this thread). */
	public void disconnect(NetworkManager manager) {
		FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ServerDisconnectionFromClientEvent(manager));
		INetHandler handler = manager.func_150729_e();
		if (handler instanceof NetHandlerPlayServer) {
			EntityPlayerMP player = ((NetHandlerPlayServer) handler).field_147369_b;
			player.field_70170_p.removeEntity(player);
			LOG.info("{} left the game", player.func_70005_c_());
		}
		connections.remove(manager);
		manager.closeChannel();
	}
}
