package sampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The watchdog runs with the server, is reset by each tick, and writes stall reports, one more at
 * each doubling of a stall.
 */
public class WatchdogTest
{
	static {
		// Set in the static block, before the game starts, so the watchdog uses 300 ms.
		System.setProperty("sampler.stallTime", "300");
	}

	@Test
	public void stalledTicksWriteStallReports() throws Exception
	{
		File dir = new File("stall-reports");
		FileUtils.deleteDirectory(dir);
		GameHarness game = new GameHarness("server");
		game.await("Done", 30);
		Thread watchdog = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Sampler watchdog thread"))
				watchdog = t;
		assertTrue(watchdog.isAlive());
		// Normal ticking for five times the stall time must write nothing.
		Thread.sleep(1500);
		assertFalse("a ticking server writes no report", dir.exists());
		game.type("@stall 1800");
		game.await("stalled 1800 ms", 10);
		// The pause between the two stalls makes the second one separate.
		Thread.sleep(1000);
		game.type("@stall 500");
		game.await("stalled 500 ms", 10);
		game.stop();
		watchdog.join(5000);
		assertFalse(watchdog.isAlive());

		// reports at 300, 600 and 1200 ms of the first stall, 300 ms of the second
		List<String> reports = new ArrayList<String>();
		for (File f : dir.listFiles()) {
			assertTrue(f.getName(), f.getName().matches("stall-\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d(-\\d)?\\.txt"));
			String text = FileUtils.readFileToString(f, "UTF-8");
			assertTrue(text, text.contains("\"Server thread\"") && text.contains("MinecraftServer.runDirective"));
			// substring(25) drops "stall-" and the 19-character timestamp, leaving the suffix. The
			// regex keeps the number after "at least".
			reports.add(f.getName().substring(25) + " " + text.replaceAll("(?s).*?at least (\\d+) ms.*", "$1"));
		}
		Collections.sort(reports);
		// '-' sorts before '.', so suffixed names come first. -1 and -2 mark reports written in
		// the same second.
		assertEquals("[-1.txt 600, -2.txt 1200, .txt 300, .txt 300]", reports.toString());
	}
}
