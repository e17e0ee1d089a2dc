/*
 * Main mod class that ties the profiler to the game lifecycle. Pre-init checks the coremod is
 * present, registers this object for ticks and picks a side-specific proxy. Startup sampling begun
 * by LoadingPlugin is stopped and saved once a dedicated server has started, or at a client tick
 * start where field_71456_v is non-null. During the FML handshake, the network check reads the
 * peer's Sampler version.
 */
package sampler;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkCheckHandler;
import cpw.mods.fml.common.network.handshake.HandshakeMessageHandler;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sampler.command.ClientCommandInvocation;
import sampler.command.CommandInvocation;
import sampler.core.Sampler;
import sampler.core.SamplerException;
import sampler.sampling.SamplingManager;
import sampler.dump.ByteFormat;

@Mod(modid="Sampler", name="Sampling Performance Profiler", version="1.60", acceptableRemoteVersions="*")
public class SamplerMod
{
	private static SamplerMod instance;
	public static Logger logger;
	public static ServerInfo proxy;
	public static SamplingManager samplingManager;
	public static Sampler profiler = Sampler.create();
	public TickTimeTracker tickTimeTracker;
	public FrameTimeSampler frameTimeSampler;
	/**
	 * Lets stopStartupSampling work only once, although the server-started hook and every client
	 * tick can call it.
	 */
	private boolean startupSamplingPending = true;

	/**
	 * Only digits-dot-digits match: "1.60" gives groups 1 and 60; anything else leaves the version
	 * at 0.0.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)$");

	public static SamplerMod getInstance()
	{
		return instance;
	}

	public SamplerMod()
	{
		instance = this;

		logger = LogManager.getLogger("sampler");
	}

	@Mod.EventHandler
	public void onPreInit(FMLPreInitializationEvent event)
	{
		// LoadingPlugin sets its static instance in its constructor, so null means it was never
		// constructed.
		if (LoadingPlugin.getInstance() == null) {
			throw new RuntimeException("The coremod component of Sampler isn't loaded.");
		}

		this.tickTimeTracker = new TickTimeTracker();

		FMLCommonHandler.instance().bus().register(this);

		if (ByteFormat.getSide() == Side.CLIENT) {
			this.frameTimeSampler = new FrameTimeSampler();

			ClientCommandHandler.instance.func_71560_a(new ClientCommandInvocation());
		}

		// the proxy classes are loaded by name so the client one is never touched on a server
		try {
			if (ByteFormat.getSide() == Side.CLIENT) {
				proxy = (ServerInfo)Class.forName("sampler.ClientProxy").newInstance();
			}
			else {
				proxy = (ServerInfo)Class.forName("sampler.ServerInfo").newInstance();
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}

		sampler.download.HeapAnalysisTask.registerChannel();
		// samplingManager stays null until here, and checkRemoteVersion accepts without recording
		// while it is null.
		samplingManager = new SamplingManager();
	}

	@Mod.EventHandler
	public void onServerStarting(FMLServerStartingEvent event)
	{
		event.registerServerCommand(new CommandInvocation());
	}

	@Mod.EventHandler
	public void onServerStarted(FMLServerStartedEvent event)
	{
		// On a client, the startup sampler is stopped from onClientTick instead.
		if (ByteFormat.getSide() == Side.SERVER) {
			stopStartupSampling();
		}

		Watchdog.start();
	}

	@Mod.EventHandler
	public void onServerStopping(FMLServerStoppingEvent event)
	{
		LoadingPlugin.getInstance().sampler.stop();

		Watchdog.stop();
	}

	@SideOnly(Side.CLIENT)
	@SubscribeEvent
	public void onClientTick(TickEvent.ClientTickEvent event) {
		// Tick events fire in START and END phases; the work runs once per tick, at START.
		if (event.phase != TickEvent.Phase.START) {
			return;
		}
		if (Minecraft.func_71410_x().field_71456_v != null) {
			stopStartupSampling();
		}

		ChatMessageQueue.flushClientMessages();
	}

	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent event)
	{
		if (event.phase != TickEvent.Phase.START) {
			return;
		}
		Watchdog.interruptThread();

		ChatMessageQueue.flushServerMessages();
	}

	@NetworkCheckHandler
	public boolean checkRemoteVersion(Map<String, String> mods, Side side)
	{
		if (side != Side.SERVER) {
			return true;
		}

		if (samplingManager == null) return true;

		boolean handshake = false;

		// only react when called from the FML handshake
		String name = HandshakeMessageHandler.class.getName();
		// Walks the current stack for HandshakeMessageHandler; any other caller is accepted with
		// no state change.
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			if (e.getClassName().equals(name)) {
				handshake = true;
				break;
			}
		}

		if (!handshake) {
			return true;
		}

		// Reset first, so a peer with no or malformed version stays recorded as 0.0.
		samplingManager.setRemoteVersion(0, 0);

		String receivedVersion = mods.get("Sampler");
		if (receivedVersion == null) {
			return true;
		}
		Matcher matcher = VERSION_PATTERN.matcher(receivedVersion);
		if (!matcher.matches())
			return true;
		int major = Integer.parseInt(matcher.group(1));
		int minor = Integer.parseInt(matcher.group(2));
		// Only versions above 1.26 register a join handler: 1.27 and 2.0 do, 1.26 and 0.99 don't.
		if ((major > 1) || (major == 1 && minor > 26))
		{
			MinecraftForge.EVENT_BUS.register(new JoinSamplingHandler(major, minor));
		}

		return true;
	}

	private void stopStartupSampling()
	{
		if (!this.startupSamplingPending) {
			return;
		}
		this.startupSamplingPending = false;

		Sampler startupSampler = LoadingPlugin.getInstance().sampler;
		startupSampler.stop();
		logger.info("startup sampling stopped");
		try
		{
			// Export failures are only logged, so the cleanup below still runs.
			startupSampler.saveTo(new File("startup.nps"));
		} catch (SamplerException e) {
			logger.warn("Startup sample export failed.", e);
		} catch (IOException e) {
			logger.warn("Startup sample export failed.", e);
		}
		// Marks the sampler DEAD, then interrupts and waits for its sampling thread; an interrupt
		// during the wait is swallowed.
		startupSampler.state.set(Sampler.DEAD);
		startupSampler.samplingThread.interrupt();
		try {
			startupSampler.samplingThread.join();
		}
		catch (InterruptedException ignored)
		{
		}
	}
}
