/*
 * Parks a named daemon thread on a latch, writes a thread dump to a temporary file and reads it
 * back. The checks cover the two header lines, that threads alive around the dump are listed, and
 * the parked thread's header, state and a stack frame.
 */
package sampler.dump;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThreadDumpWriterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Static so parkedHere can wait on it; it is released only after the dump is written.
	 */
	private static final CountDownLatch release = new CountDownLatch(1);

	/**
	 * A method of its own so its frame can be found by name in the dump.
	 */
	static void parkedHere(CountDownLatch parked) throws InterruptedException
	{
		parked.countDown();
		release.await();
	}

	@Test
	public void writesHeaderHeapAndEveryThread() throws Exception
	{
		final CountDownLatch parked = new CountDownLatch(1);
		Thread t = new Thread("dump-test-parked") {
			@Override
			public void run()
			{
				try {
					parkedHere(parked);
				}
				catch (InterruptedException e) {}
			}
		};
		t.setDaemon(true);
		t.start();
		parked.await();
		// Taken after the thread has parked; threads from this list that die before the check may
		// be absent and are skipped.
		List<Thread> before = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		File f = folder.newFile("dump.txt");
		try {
			assertSame(f, ThreadDumpWriter.writeDump("Thread dump", " (test)", f));
		}
		finally {
			// Released in finally so the parked thread ends even if the dump throws.
			release.countDown();
		}
		t.join();

		List<String> lines = Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(lines.get(0), lines.get(0).matches("Thread dump from \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+, \\d+ threads \\(test\\)\\."));
		assertTrue(lines.get(1), lines.get(1).matches("Heap memory usage: \\d+ / \\d+ MB \\(max\\. -?\\d+ MB\\)\\."));
		String text = String.join("\n", lines);
		for (Thread other : before) {
			if (other.isAlive() || other == t)
				assertTrue(other.getName(), text.contains("\"" + other.getName() + "\" #" + other.getId()));
		}
		int at = lines.indexOf("\"dump-test-parked\" #" + t.getId() + " daemon prio=" + t.getPriority());
		assertTrue(text, at > 0);
		assertTrue(lines.get(at + 1), lines.get(at + 1).startsWith("WAITING waiting on java.util.concurrent.CountDownLatch"));
		boolean found = false;
		for (int i = at + 2; i < lines.size() && lines.get(i).startsWith("\t"); i++)
			// On Java 9 and later a frame may carry a loader or module prefix, such as "app//".
			found |= lines.get(i).startsWith("\tat ") && lines.get(i).contains(ThreadDumpWriterTest.class.getName() + ".parkedHere(");
		assertTrue(text, found);
	}
}
