package sampler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import net.minecraft.launchwrapper.Launch;

/**
 * Starts the stand-in game as its user does: Launch.main on a thread of its own, lines typed into
 * System.in, and what it prints read back from System.out (which still reaches the real console).
 */
public final class GameHarness
{
	private final PipedOutputStream console = new PipedOutputStream();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final Thread game;
	private volatile Throwable crash;

	public GameHarness(final String side) throws IOException
	{
		// Set before the game starts, so it reads the piped lines. type() blocks once 64 KiB are
		// unread.
		System.setIn(new PipedInputStream(console, 65536));
		final PrintStream realOut = System.out;
		// Autoflush, so printed lines reach the buffer at once.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b)
			{
				// Locked because output() reads the buffer from the test thread.
				synchronized (output) {
					output.write(b);
				}
				realOut.write(b);
			}
		}, true));
		game = new Thread("Game main") {
			@Override
			public void run()
			{
				try {
					Launch.main(new String[] { side });
				} catch (Throwable t) {
					// Kept so that await fails at once instead of waiting out its time.
					crash = t;
				}
			}
		};
		game.start();
	}

	/** Types one line at the game's console. */
	public void type(String line) throws IOException
	{
		console.write((line + "\n").getBytes("UTF-8"));
		console.flush();
	}

	/** Everything printed so far. */
	public String output()
	{
		synchronized (output) {
			// Decoded with the platform's default charset.
			return new String(output.toByteArray());
		}
	}

	/** Waits until the output holds the text, failing after the given seconds. */
	public String await(String text, int seconds) throws InterruptedException
	{
		// 1000L keeps the product in long arithmetic.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!output().contains(text)) {
			if (System.currentTimeMillis() > end || crash != null)
				throw new AssertionError("no \"" + text + "\" within " + seconds + " s; output:\n" + output(), crash);
			Thread.sleep(20);
		}
		return output();
	}

	/** Types stop and waits for the game to end. */
	public void stop() throws Exception
	{
		type("stop");
		// A game still running after 20 s is not reported here; only a crash is.
		game.join(20000);
		if (crash != null)
			throw new AssertionError("the game crashed", crash);
	}
}
