/*
 * Types csampler subcommands at a client's console and waits for each chat answer. Exported .nps
 * files are decoded by body, which deletes each file after reading it. LINE_NUMBER then shows
 * whether an export carries line numbers: not before includelinenumbers is turned on, and yes
 * after it is on and the player has rejoined.
 */
package sampler.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.Test;

import sampler.GameHarness;

/**
 * The csampler client command typed at the client's console: each subcommand answers in the
 * client's chat, and export writes the client's samples, with line numbers once they are on.
 */
public class ClientCommandTest
{
	/**
	 * Matches a letter, a colon and a digit, the form a name followed by a line number takes.
	 */
	private static final Pattern LINE_NUMBER = Pattern.compile("[A-Za-z]:\\d");

	/** The uncompressed body of a .nps snapshot, which then is deleted. */
	private static String body(String name) throws Exception
	{
		DataInputStream in = new DataInputStream(new FileInputStream(name));
		// The compressed and full lengths follow the 16 header bytes, each as a big-endian int.
		in.skipBytes(16);
		byte[] packed = new byte[in.readInt()];
		byte[] plain = new byte[in.readInt()];
		in.readFully(packed);
		in.close();
		Inflater inflater = new Inflater();
		inflater.setInput(packed);
		// The zlib data must inflate to exactly the stated full length.
		assertEquals(plain.length, inflater.inflate(plain));
		assertTrue(new File(name).delete());
		// ISO-8859-1 maps each byte to one char, so the regex can scan binary content without any
		// decoding errors.
		return new String(plain, "ISO-8859-1");
	}

	@Test
	public void csamplerFromTheClientConsole() throws Exception
	{
		// Set before the harness starts the game, so the game sees it from startup.
		System.setProperty("sampler.command.chunkloaders", "true");
		GameHarness game = new GameHarness("client");
		game.type("csampler info");
		String out = game.await("[CHAT] Id usage: 4 / 32000", 30);
		assertTrue(out.contains("[CHAT] Sampler version: 1.60"));
		assertTrue(out.contains("[CHAT] OpenGL Vendor: Stand-in GL vendor"));
		assertTrue(out.contains("[CHAT] OpenGL Version: 2.1.0 stand-in"));
		game.type("csampler gc");
		game.await("[CHAT] Garbage collection freed ", 30);
		game.type("csampler heapdump");
		// Heapdump without a filename only answers with its usage.
		game.await("[CHAT] Usage: /csampler heapdump <filename> [--compress] [--download]", 10);
		game.type("csampler heapdump h4client");
		game.await("[CHAT] Heapdump successfully created at h4client.hprof (", 60);
		assertTrue(new File("h4client.hprof").delete());
		game.type("csampler counts");
		game.await("[CHAT] Total: 1 dimensions, 9 chunks, 0 tes, 0 ticking tes, 1 entities", 10);
		game.type("csampler chunkloaders");
		game.await("[CHAT] overall: 0 chunks, 0 tickets", 10);

		game.type("csampler export h4a");
		out = game.await(" samples have been exported to h4a.nps.", 10);
		Matcher count = Pattern.compile("\\[CHAT\\] (\\d+) samples have been exported to h4a.nps.").matcher(out);
		assertTrue(count.find());
		assertTrue(Integer.parseInt(count.group(1)) > 0);
		// The first export must show no name:digit pattern, since line numbers are still off.
		assertFalse(LINE_NUMBER.matcher(body("h4a.nps")).find());
		game.type("csampler clear");
		game.await("[CHAT] The sampler data has been cleared.", 10);
		game.type("csampler export h4b");
		// After clear, the export reports 0 samples but still writes a file that body can inflate.
		game.await("[CHAT] 0 samples have been exported to h4b.nps.", 10);
		body("h4b.nps");

		// With no argument the subcommand only reports the current setting.
		game.type("csampler includelinenumbers");
		game.await("[CHAT] Line numbers are excluded.", 10);
		game.type("csampler includelinenumbers yes");
		game.await("[CHAT] Line numbers are included.", 10);
		// The player leaves and rejoins before the next export, and that export is expected to
		// contain line numbers.
		game.type("@leave");
		game.type("@join");
		game.await("Player[local:E:2] logged in", 10);
		game.type("csampler export h4c");
		game.await(" samples have been exported to h4c.nps.", 10);
		assertTrue(LINE_NUMBER.matcher(body("h4c.nps")).find());
		game.stop();
	}
}
