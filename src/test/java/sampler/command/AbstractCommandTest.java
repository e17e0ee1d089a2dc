/*
 * Checks the shared argument rules through heapdump's syntax: options may appear anywhere, and
 * exactly one positional word is needed. It also checks parseOptions, which returns the same map
 * whether or not it removes the options from the list.
 */
package sampler.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The argument rules every subcommand rests on, through heapdump's "<filename> [--compress] [--download]".
 */
public class AbstractCommandTest
{
	private static List<String> args(String... words)
	{
		return new ArrayList<String>(Arrays.asList(words));
	}

	@Test
	public void optionsAndArgumentCounts()
	{
		HeapdumpCommand heapdump = new HeapdumpCommand();
		assertTrue(heapdump.checkArgs(args("dump")));
		assertTrue(heapdump.checkArgs(args("--compress", "dump", "--download=yes")));
		// An option heapdump does not declare makes the arguments invalid, as does a second
		// positional word or a missing one.
		assertFalse(heapdump.checkArgs(args("dump", "--bogus")));
		assertFalse(heapdump.checkArgs(args("dump", "more")));
		assertFalse(heapdump.checkArgs(args("--compress")));

		List<String> words = args("a", "--flag", "--key=v=w", "--empty=", "b");
		Map<String, String> kept = AbstractCommand.parseOptions(words, false);
		assertEquals(5, words.size());
		// Passing true strips the options, leaving only a and b in place.
		Map<String, String> options = AbstractCommand.parseOptions(words, true);
		assertEquals(kept, options);
		assertEquals(args("a", "b"), words);
		assertTrue(options.containsKey("flag"));
		assertNull(options.get("flag"));
		// The value splits at the first '='; a bare flag maps to null and "--empty=" maps to the
		// empty string.
		assertEquals("v=w", options.get("key"));
		assertEquals("", options.get("empty"));
		assertEquals(3, options.size());
	}
}
