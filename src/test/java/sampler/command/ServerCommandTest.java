/*
 * Starts a dedicated server and types each sampler subcommand at its console, waiting for the
 * answers. The checks cover usage errors, info, gc, heap dumps, a blocked export, entity and tile
 * counts, and chunk loader tickets. Later steps rely on earlier ones, such as the entities and
 * tile placed by the @entity and @tile lines and the tickets that follow.
 */
package sampler.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

import sampler.GameHarness;

/**
 * The sampler command typed at the dedicated server's console: the dispatcher's answers and each
 * subcommand's job.
 */
public class ServerCommandTest
{
	@Test
	public void samplerCommandFromTheServerConsole() throws Exception
	{
		GameHarness game = new GameHarness("server");
		game.type("sampler");
		game.await("Usage: /sampler <clear|counts|export|gc|heapdump|includelinenumbers|info|regionscan>", 30);
		// Set after the server has started, yet the next usage lists chunkloaders, so the property
		// is read after startup.
		System.setProperty("sampler.command.chunkloaders", "true");
		game.type("sampler NOPE");
		game.await("Usage: /sampler <chunkloaders|clear|counts|", 10);
		game.type("sampler info extra");
		game.await("Usage: /sampler info", 10);
		game.type("sampler counts x");
		game.await("'x' is not a valid number.", 10);

		game.type("sampler info");
		String out = game.await("Id usage: 4 / 32000", 10);
		assertTrue(out.contains("Sampler version: 1.60 (acq inactive, state 0)"));
		assertTrue(out.contains("Block id range usage: 4 / 4096 (3 blocks)"));
		assertTrue(out.contains("Item id range usage: 0 / 27904 (3 items)"));
		assertTrue(out.contains("Java: " + System.getProperty("java.vm.name")));
		assertTrue(out.contains("OS: " + System.getProperty("os.name")));
		assertTrue(out.contains("MC uptime: "));
		assertFalse(out.contains("OpenGL"));
		game.type("sampler gc");
		game.await("Garbage collection freed ", 30);

		File gz = new File("h4heap.hprof.gz"), dump = new File("h4heap.hprof");
		game.type("sampler heapdump h4heap --compress");
		game.await("Heapdump successfully created at h4heap.hprof.gz (", 60);
		// With --compress only the .gz file is written, with no plain dump beside it.
		assertFalse(dump.exists());
		DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(gz)));
		byte[] magic = new byte[12];
		in.readFully(magic);
		in.close();
		// The gzip content must open with the heap dump format's header text.
		assertEquals("JAVA PROFILE", new String(magic, "US-ASCII"));
		assertTrue(gz.delete());
		game.type("sampler heapdump h4heap");
		game.await("Heapdump successfully created at h4heap.hprof (", 60);
		game.type("sampler heapdump h4heap");
		// An existing dump is not overwritten.
		game.await("Heapdump failed: File exists.", 60);
		assertTrue(dump.delete());
		File dir = new File("h4dir.nps");
		// A folder named like the export file, with .nps added to the given name, makes the export
		// fail.
		dir.mkdir();
		game.type("sampler export h4dir");
		game.await("The file h4dir can't be written.", 10);
		dir.delete();

		game.type("@entity 0 Pig 1 64 1");
		game.type("@entity 0 Pig 2 64 1");
		game.type("@entity 0 Item 1 64 1");
		game.type("@tile 0 Chest 1 64 1");
		game.type("sampler counts");
		// The total includes the three entities and the one chest added above.
		out = game.await("Total: 3 dimensions, 9 chunks, 1 tes, 1 ticking tes, 3 entities", 10);
		assertTrue(out.contains("Overworld (0): 9 chunks, 1 tes, 1 ticking tes, 3 entities"));
		game.type("sampler counts 0 1");
		// The second argument 1 keeps one class per listing: the pig class (2) is shown, and the
		// item's class falls into the summary line.
		out = game.await("  ... 1 more classes with 1 entities.", 10);
		assertTrue(out.contains("  1x net.minecraft.tileentity.TileEntityChest"));
		assertTrue(out.contains("  2x net.minecraft.entity.passive.EntityPig"));
		game.type("sampler counts 7");
		game.await("The specified dimension id 7 is unavailable.", 10);

		game.type("@ticket modA 0 0 0");
		game.type("@ticket modA 0 1 0");
		game.type("@ticket modB -1 3 3");
		game.type("sampler chunkloaders 0");
		// Limited to dimension 0, modB's ticket in dimension -1 is left out; without an argument
		// all three tickets count.
		out = game.await("overall: 2 chunks, 2 tickets", 10);
		assertTrue(out.contains("modA: 2 chunks, 2 / 25 tickets"));
		assertFalse(out.contains("modB: "));
		game.type("sampler chunkloaders");
		out = game.await("overall: 3 chunks, 3 tickets", 10);
		assertTrue(out.contains("modB: 1 chunks, 1 / 75 tickets"));
		game.type("sampler chunkloaders 5");
		game.await("The specified dimension id 5 is unavailable.", 10);
		game.stop();
	}
}
