/*
 * Runs client-side checks against one game that is started once for the whole class and waits
 * until startup sampling has stopped. The tests cover the startup.nps file, the profiler running
 * only from connect to login, which server versions get recorded, and the debug screen's
 * frame-time graph. The graph test registers this object as a render-tick listener that copies the
 * frame ring buffers and the last draw. It then compares the vertex count and positions against
 * those copies. Tests mark the current output length and search only past it, so text printed
 * earlier does not satisfy them.
 */
package sampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.handshake.HandshakeMessageHandler;
import cpw.mods.fml.relauncher.Side;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.passive.EntityPig;
import net.minecraft.network.NetworkManager;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client: startup sampling ends in game, sampling while joining, the frame-time graph.
 */
public class ClientTest
{
	private static GameHarness game;
	private volatile long[][] slots;
	private volatile List<Tessellator.Vertex> drawn;

	@BeforeClass
	public static void start() throws Exception
	{
		// Deleting the old file first means the file read later was written by this run.
		new File("startup.nps").delete();
		game = new GameHarness("client");
		game.await("startup sampling stopped", 30);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		game.stop();
	}

	/**
	 * Searches only output printed after mark, giving up after 500 tries of 20 ms, about ten
	 * seconds.
	 */
	private static void awaitAfter(int mark, String text) throws InterruptedException
	{
		for (int i = 0; game.output().indexOf(text, mark) < 0; i++) {
			assertTrue("no " + text + " in\n" + game.output().substring(mark), i < 500);
			Thread.sleep(20);
		}
	}

	@Test
	public void startupSamplingIsWrittenInGame() throws Exception
	{
		LoadingPlugin.getInstance().sampler.samplingThread.join(10000);
		assertFalse(LoadingPlugin.getInstance().sampler.samplingThread.isAlive());
		String out = game.output();
		int joined = out.indexOf("Joined the server");
		// indexOf finds the first occurrence, so sampling must stop after the join message, not
		// before it.
		assertTrue("stopped once in game", joined >= 0 && joined < out.indexOf("startup sampling stopped"));
		DataInputStream in = new DataInputStream(new FileInputStream("startup.nps"));
		byte[] magic = new byte[10];
		in.readFully(magic);
		assertEquals("nBpRoFiLeR", new String(magic, "US-ASCII"));
		// The 10 magic bytes plus these 14 reach offset 24, where the zlib data starts;
		// ClientCommandTest reads the two lengths at offsets 16 and 20.
		in.skipBytes(14); // versions, section count, compressed and full lengths
		DataInputStream body = new DataInputStream(new InflaterInputStream(in));
		body.skipBytes(21); // section type, start and end time, a flag
		assertTrue("sampled methods", body.readInt() > 0);
		in.close();
	}

	/** Whether the profiler runs, once it does as expected or after a second. */
	private static boolean sampling(boolean expected) throws InterruptedException
	{
		// Polls up to 50 times 20 ms, then returns the actual state, so a wrong state fails the
		// caller's assertion after about one second.
		for (int i = 0; i < 50 && SamplerMod.profiler.isRunning() != expected; i++)
			Thread.sleep(20);
		return SamplerMod.profiler.isRunning();
	}

	@Test
	public void joiningIsSampledFromConnectToLogin() throws Exception
	{
		int mark = game.output().length();
		game.type("@leave");
		// The stall gives sampling(true) time to see the profiler running before "Detected login."
		// appears.
		game.type("@stall 1500"); // holds the login back
		game.type("@join");
		awaitAfter(mark, "Detected connect.");
		assertTrue(sampling(true));
		awaitAfter(mark, "Detected login.");
		assertFalse(sampling(false));
		assertEquals(1, SamplerMod.samplingManager.remoteMajorVersion);
		assertEquals(60, SamplerMod.samplingManager.remoteMinorVersion);

		// a disconnect ends the tracked connection only
		EventBus bus = FMLCommonHandler.instance().bus();
		// Only pair[0] is posted as connected, so the disconnect of pair[1] must leave the
		// profiler running.
		NetworkManager[] pair = NetworkManager.provideLocalPair();
		bus.post(new FMLNetworkEvent.ClientConnectedToServerEvent(pair[0]));
		bus.post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent(pair[1]));
		assertTrue(SamplerMod.profiler.isRunning());
		bus.post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent(pair[0]));
		assertFalse(SamplerMod.profiler.isRunning());
		awaitAfter(mark, "Detected disconnect.");
	}

	@Test
	public void onlyAServerNewerThan126IsRecorded() throws Exception
	{
		// Each version string is paired with the value recorded at the same index: 1.26 and 0.27
		// are not newer than 1.26, and a missing Sampler entry records nothing.
		String[] versions = { "1.27", "1.26", "2.0", null, "0.27" };
		String[] recorded = { "1.27", "0.0", "2.0", "0.0", "0.0" };
		for (int i = 0; i < versions.length; i++) {
			Map<String, String> mods = new HashMap<String, String>();
			if (versions[i] != null)
				mods.put("Sampler", versions[i]);
			// checkModList returns true for every list here, so the version check never refuses
			// the connection.
			assertTrue(HandshakeMessageHandler.checkModList(mods, Side.SERVER));
			assertEquals(versions[i], recorded[i], joinAndReadVersion());
		}
		// outside the handshake the check does nothing
		SamplerMod.getInstance().checkRemoteVersion(java.util.Collections.singletonMap("Sampler", "1.27"), Side.SERVER);
		assertEquals("0.0", joinAndReadVersion());
	}

	private static String joinAndReadVersion()
	{
		World world = Minecraft.func_71410_x().field_71441_e;
		// The recorded version is read after an entity joins the client world, and the expected
		// values depend on this event being posted.
		MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(new EntityPig(world), world));
		return SamplerMod.samplingManager.remoteMajorVersion + "." + SamplerMod.samplingManager.remoteMinorVersion;
	}

	/** At the end of a frame drawn with the debug screen: the ring buffers, oldest first, and the draw. */
	@SubscribeEvent
	public void onRenderTick(TickEvent.RenderTickEvent event)
	{
		FrameTimeSampler frames = SamplerMod.getInstance().frameTimeSampler;
		// A copy is taken only at the end phase of the first frame that drew something; later
		// frames are ignored once drawn is set.
		if (event.phase != TickEvent.Phase.END || drawn != null || Tessellator.field_78398_a.getDrawCount() == 0)
			return;
		long[][] copy = new long[3][2048];
		for (int i = 0; i < 2048; i++) {
			// Addition binds tighter than &, so the index wraps at 2048: with writeIndex 2000 and
			// i 100, k is 2100 & 2047 = 52.
			int k = frames.writeIndex + i & 2047;
			copy[0][i] = frames.frameIntervals.get(k);
			copy[1][i] = frames.renderUpdateTimes.get(k);
			copy[2][i] = frames.clientTickTimes.get(k);
		}
		// slots is set before drawn, and both are volatile, so a test thread that sees drawn also
		// sees the copied slots.
		slots = copy;
		drawn = Tessellator.field_78398_a.getLastDraw();
	}

	@Test
	public void debugScreenDrawsFrameTimes() throws Exception
	{
		// Listening only while debug is on means the captured frame is one drawn with the debug
		// screen.
		FMLCommonHandler.instance().bus().register(this);
		game.type("@debug");
		for (int i = 0; i < 250 && drawn == null; i++)
			Thread.sleep(20);
		FMLCommonHandler.instance().bus().unregister(this);
		game.type("@debug");
		game.await("debug screen off", 10);
		assertTrue("a frame drawn with debug on", drawn != null);

		// one quad per bar segment, then four guide lines (GUI scale 2: 1 unit a ms, from y 225)
		int quads = 4;
		// Each slot always adds one quad, plus one if its render update time is positive and one
		// if its tick time is positive. For example, 2048 slots with 10 render times and 5 tick
		// times give 4 + 2048 + 10 + 5 = 2067 quads, or 8268 vertices.
		boolean ticked = false;
		for (int i = 0; i < 2048; i++) {
			quads += 1 + (slots[1][i] > 0 ? 1 : 0) + (slots[2][i] > 0 ? 1 : 0);
			ticked |= slots[2][i] > 0;
		}
		assertTrue("client tick times", ticked);
		int n = drawn.size();
		assertEquals(quads * 4, n);
		// The guides lie 0, 16.67, 33.33 and 66.67 units above y 225. The last 16 vertices are
		// those four quads, and the first vertex of each is checked.
		float[] guides = { 225, 225 - 16.666666f, 225 - 33.333332f, 225 - 66.666664f };
		for (int i = 0; i < 4; i++) {
			Tessellator.Vertex v = drawn.get(n - 16 + 4 * i);
			assertEquals(guides[i], v.y, 1e-3);
			assertEquals(150, v.a);
		}
		// The newest interval is in nanoseconds and must lie between 1 ms and 1 s.
		long newest = slots[0][2047];
		assertTrue(newest > 1000000 && newest < 1000000000);
		// The vertex just before the guide quads sits at the newest interval's height: a 16.7 ms
		// frame gives y 208.3.
		assertEquals(225 - newest * 1e-6, drawn.get(n - 17).y, 1e-2);

		// With the debug screen off, the draw count must not grow over 300 ms.
		int count = Tessellator.field_78398_a.getDrawCount();
		Thread.sleep(300);
		assertEquals("nothing drawn with debug off", count, Tessellator.field_78398_a.getDrawCount());
	}
}
