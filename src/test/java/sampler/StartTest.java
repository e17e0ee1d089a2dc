package sampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

/**
 * The dedicated server loads the loading plugin, then the mod, registers the sampler command, and
 * ends startup sampling with startup.nps once it has started.
 */
public class StartTest
{
	@Test
	public void dedicatedServerLoadsTheModAndWritesStartupSampling() throws Exception
	{
		File startup = new File("startup.nps");
		// Deletes any older file, so the checks below read the file of this run.
		startup.delete();
		GameHarness game = new GameHarness("server");
		game.type("sampler");
		// Typing the command without arguments prints its usage, which shows the command is
		// registered.
		game.await("Usage: /sampler <clear|counts|export|gc|heapdump|includelinenumbers|info|regionscan>", 30);
		assertNotNull(LoadingPlugin.getInstance());
		assertNotNull(SamplerMod.getInstance());
		game.stop();

		// Once the server has stopped, startup sampling must have ended.
		assertFalse(LoadingPlugin.getInstance().sampler.samplingThread.isAlive());
		DataInputStream in = new DataInputStream(new FileInputStream(startup));
		byte[] magic = new byte[10];
		in.readFully(magic);
		assertEquals("nBpRoFiLeR", new String(magic, "US-ASCII"));
		in.close();
		// More than 100 bytes means the file holds more than its header.
		assertTrue(startup.length() > 100);
	}
}
