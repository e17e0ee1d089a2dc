// Stand-in for Minecraft 1.7.10's client (with FML's client hooks), written for this project; not the
// real game. There is no display.
//
// On its thread "Client thread": display lists, the mod loads, the integrated server starts, then
// frames at about 60 a second: RenderTickEvent START, the client ticks due (20 a second), the in-game
// overlay while in a world, RenderTickEvent END. A client tick: ClientTickEvent START, packets from
// the server, console lines, ClientTickEvent END. Once the server has started, the client joins it
// (console lines wait until that join is done; one line per tick). Console lines: "stop", "@debug",
// "@join", "@leave", other '@' directives go to the server, anything else is chat: client commands
// first, else it runs on the server with the player as sender. While connected, "stop" first waits
// for a round trip to the server, so answers to earlier lines are printed before the game stops.
package net.minecraft.client;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.GLAllocation;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.NetHandlerLoginServer;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.client.ClientCommandHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.handshake.HandshakeMessageHandler;
import cpw.mods.fml.relauncher.Side;

public class Minecraft implements Runnable {
	private static final Logger LOG = LogManager.getLogger("Minecraft");
	private static final String PLAYER_NAME = "Player";
	private static final long FRAME_NANOS = 1000000000L / 60;
	private static volatile Minecraft theMinecraft;

	/** The player, while in a world. */
	public volatile EntityClientPlayerMP field_71439_g;
	/** The world, while in one. */
	public volatile WorldClient field_71441_e;
	public GameSettings field_71474_y;
	/** The run directory. */
	public final File field_71412_D;
	/** The in-game GUI: null until the first join. */
	public volatile GuiIngame field_71456_v;
	/** Display width and height. */
	public int field_71443_c;
	public int field_71440_d;

	private final Queue<String> consoleLines = new ConcurrentLinkedQueue<String>();
	private MinecraftServer theIntegratedServer;
	private NetworkManager connection;
	private boolean connecting;
	private boolean autoJoined;
	private boolean stopRequested;
	private volatile boolean running = true;
	private volatile Throwable crash;

	public Minecraft(File runDirectory, int width, int height) {
		this.field_71412_D = runDirectory;
		this.field_71443_c = width;
		this.field_71440_d = height;
		this.field_71474_y = new GameSettings(runDirectory);
		theMinecraft = this;
	}

	public static Minecraft func_71410_x() {
		return theMinecraft;
	}

	/** What ended the client abnormally (or its integrated server), or null. */
	public Throwable getCrash() {
		if (crash != null) return crash;
		return theIntegratedServer != null ? theIntegratedServer.getCrash() : null;
	}

	/** Queues a console line for the client ticks. */
	public void addConsoleLine(String line) {
		consoleLines.add(line);
	}

	/** The chat GUI: prints "[CHAT] <text>". */
	public void printChatMessage(IChatComponent message) {
		System.out.println("[CHAT] " + message.func_150260_c());
	}

	@Override
	public void run() {
		try {
			startGame();
			EventBus bus = FMLCommonHandler.instance().bus();
			long nextTick = System.currentTimeMillis();
			while (running) {
				long frameStart = System.nanoTime();
				long now = System.currentTimeMillis();
				if (now - nextTick > 1000L) nextTick = now;
				int dueTicks = 0;
				while (now >= nextTick && dueTicks < 10) {
					dueTicks++;
					nextTick += 50L;
				}
				float partialTicks = Math.min(1.0F, Math.max(0.0F, (now - (nextTick - 50L)) / 50.0F));
				bus.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTicks));
				for (int i = 0; i < dueTicks && running; i++) runTick();
				if (field_71441_e != null && field_71456_v != null) field_71456_v.renderGameOverlay(partialTicks);
				bus.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTicks));
				long sleep = FRAME_NANOS - (System.nanoTime() - frameStart);
				if (sleep > 0L) Thread.sleep(sleep / 1000000L, (int) (sleep % 1000000L));
			}
		} catch (Throwable t) {
			crash = t;
			LOG.fatal("Unreported exception thrown!", t);
		} finally {
			shutdown();
		}
	}

	private void startGame() throws ReflectiveOperationException {
		GLAllocation.generateDisplayLists(3);
		Loader.instance().loadMods(Launch.MOD_CLASS);
		theIntegratedServer = new MinecraftServer(field_71412_D);
		theIntegratedServer.startServerThread();
	}

	private void runTick() {
		EventBus bus = FMLCommonHandler.instance().bus();
		bus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		if (theIntegratedServer.isServerStopped()) {
			LOG.error("The integrated server stopped");
			running = false;
		} else if (!autoJoined && theIntegratedServer.isServerStarted()) {
			autoJoined = true;
			connect();
		}
		if (connection != null) connection.processReceivedPackets();
		String line = running && autoJoined && !connecting && !stopRequested ? consoleLines.poll() : null;
		if (line != null) handleConsoleLine(line);
		bus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
	}

	private void handleConsoleLine(String line) {
		line = line.trim();
		if (line.isEmpty()) return;
		if (line.equals("stop")) {
			requestStop();
		} else if (line.equals("@debug")) {
			field_71474_y.field_74330_P = !field_71474_y.field_74330_P;
			System.out.println("@debug: debug screen " + (field_71474_y.field_74330_P ? "on" : "off"));
		} else if (line.equals("@join")) {
			if (connection != null) System.out.println("@join: already connected");
			else connect();
		} else if (line.equals("@leave")) {
			if (connection == null) System.out.println("@leave: not connected");
			else disconnect();
		} else if (line.startsWith("@")) {
			final String directive = line;
			final MinecraftServer server = theIntegratedServer;
			server.addTask(new Runnable() {
				@Override
				public void run() {
					server.runDirective(directive);
				}
			});
		} else if (connection == null || field_71439_g == null) {
			System.out.println("Not connected, chat dropped: " + line);
		} else if (ClientCommandHandler.instance.func_71556_a(field_71439_g, line) == 0) {
			final String chat = line;
			connection.sendPacket(new NetworkManager.Packet() {
				@Override
				public void process(NetworkManager receiver) {
					INetHandler handler = receiver.func_150729_e();
					if (handler instanceof NetHandlerPlayServer)
						MinecraftServer.func_71276_C().func_71187_D().func_71556_a(((NetHandlerPlayServer) handler).field_147369_b, chat);
				}
			});
		}
	}

	private void requestStop() {
		if (connection == null) {
			running = false;
			return;
		}
		stopRequested = true;
		connection.sendPacket(new NetworkManager.Packet() {
			@Override
			public void process(NetworkManager receiver) {
				receiver.sendPacket(new NetworkManager.Packet() {
					@Override
					public void process(NetworkManager clientSide) {
						running = false;
					}
				});
			}
		});
	}

	/** Connects to the integrated server: connection events, handshake, then login. */
	private void connect() {
		NetworkManager[] pair = NetworkManager.provideLocalPair();
		NetworkManager client = pair[0];
		NetworkManager serverSide = pair[1];
		new NetHandlerLoginServer(serverSide, PLAYER_NAME);
		connection = client;
		connecting = true;
		theIntegratedServer.addConnection(serverSide);
		FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientConnectedToServerEvent(client));
		client.sendPacket(new NetworkManager.Packet() {
			@Override
			public void process(NetworkManager receiver) {
				FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ServerConnectionFromClientEvent(receiver));
			}
		});
		Map<String, String> serverMods = new LinkedHashMap<String, String>();
		for (ModContainer mod : Loader.instance().getIndexedModList().values()) serverMods.put(mod.getModId(), mod.getVersion());
		if (!HandshakeMessageHandler.checkModList(serverMods, Side.SERVER)) {
			System.out.println("Disconnected: the server's mod list was refused");
			disconnect();
			return;
		}
		client.sendPacket(new NetworkManager.Packet() {
			@Override
			public void process(NetworkManager receiver) {
				MinecraftServer.func_71276_C().loginPlayer(receiver, PLAYER_NAME);
			}
		});
	}

	/** The server accepted the login: the client world and player are made (client thread). */
	public void joinGame(NetworkManager receiver, double x, double y, double z) {
		if (receiver != connection) return;
		WorldClient world = new WorldClient(0);
		int chunkX = (int) Math.floor(x) >> 4, chunkZ = (int) Math.floor(z) >> 4;
		for (int dx = -1; dx <= 1; dx++)
			for (int dz = -1; dz <= 1; dz++)
				world.func_72863_F().loadChunk(chunkX + dx, chunkZ + dz);
		field_71441_e = world;
		if (field_71456_v == null) field_71456_v = new GuiIngame(this);
		EntityClientPlayerMP player = new EntityClientPlayerMP(this, world, PLAYER_NAME);
		player.field_70165_t = x;
		player.field_70163_u = y + player.getDefaultEyeHeight();
		player.field_70161_v = z;
		field_71439_g = player;
		world.spawnEntityInWorld(player);
		connecting = false;
		LOG.info("Joined the server as {}", PLAYER_NAME);
	}

	private void disconnect() {
		NetworkManager client = connection;
		connection = null;
		connecting = false;
		FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent(client));
		client.sendPacket(new NetworkManager.Packet() {
			@Override
			public void process(NetworkManager receiver) {
				MinecraftServer.func_71276_C().disconnect(receiver);
			}
		});
		client.closeChannel();
		field_71439_g = null;
		field_71441_e = null;
		LOG.info("Left the server");
	}

	private void shutdown() {
		try {
			if (connection != null) disconnect();
		} catch (Throwable t) {
			if (crash == null) crash = t;
			LOG.error("Disconnect at shutdown failed", t);
		}
		final MinecraftServer server = theIntegratedServer;
		if (server == null) return;
		server.addTask(new Runnable() {
			@Override
			public void run() {
				server.initiateShutdown();
			}
		});
		boolean interrupted = false;
		while (server.getServerThread().isAlive()) {
			try {
				server.getServerThread().join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) Thread.currentThread().interrupt();
	}
}
