/*
 * Writes text thread dumps. writeDumpFile takes a name-sorted snapshot from listThreads and writes
 * a header with the time, thread count and heap use. It then runs writeThreads three times so the
 * server thread comes first, then the client thread, then every other thread. Each ThreadEntry's
 * dumped flag, set by writeThreads, lets later passes skip threads already written.
 */
package sampler.dump;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sampler.SamplerMod;

public final class ThreadDumpWriter {

	/**
	 * Create a new file for a dump.
	 * @param title The title to use in the dump.
	 * @return The file, or null if it can't be created.
	 */
	public static File createDumpFile(String title, String extraInfo, String subdir, String prefix, String suffix) {
		File dir = SamplerMod.proxy.getRunDirectory();
		dir = new File(dir, subdir);
		if (!dir.isDirectory()) {
	        if (!dir.mkdirs())
	            return null;
		}
		Date now = new Date();
		// The timestamp separates names to the second, and createUniqueFile adds a counter suffix
		// when two dumps share a second.
		String filename = prefix + fileNameFormat.format(now);    		
		if (suffix != null) filename += suffix;
		File result = ByteFormat.createUniqueFile(dir, filename, "txt");
		if (result == null) {
			SamplerMod.logger.warn("Can't create new writable file " + filename + ".txt.");
			return null;
		}

		// The write result isn't checked here: a failed write is only logged, and the file is
		// still returned.
		writeDumpFile(title, extraInfo, result, now);
		return result;
	}

	/**
	 * Write thread dump to existing file.
	 */
	public static File writeDump(String title, String extraInfo, File f) {
		return writeDumpFile(title, extraInfo, f, new Date());
	}

	private static File writeDumpFile(String title, String extraInfo, File f, Date date) {
		Writer w = null;
		try {
			w = new FileWriter(f);
			List threads = listThreads();
			// extraInfo is placed between the thread count and the final period with no separator
			// added, and a null prints as "null".
			w.write(String.format("%s from %s, %d threads%s.%n", title, headerDateFormat.format(date), threads.size(), extraInfo));

			MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
			MemoryUsage heap = memoryBean.getHeapMemoryUsage();
			// Byte counts are divided by 1,000,000, so 1,500,000,000 used bytes print as 1500 MB;
			// a max of -1, meaning undefined, prints as 0.
			w.write(String.format("Heap memory usage: %d / %d MB (max. %d MB).%n", heap.getUsed() / 1000000, heap.getCommitted() / 1000000, heap.getMax() / 1000000));

			w.write(String.format("Created by %s %s (MC %s).%n", "Sampler", "1.60", "1.7.10"));

			// Each pass writes only entries not yet dumped, so the last pass, with a null name,
			// writes each remaining thread once.
			writeThreads(threads, "Server thread", w);
			writeThreads(threads, "Client thread", w);
			writeThreads(threads, null, w);
			
			w.write('\n');

			return f;
		}
		catch (IOException exc) {
			SamplerMod.logger.warn(title + " write failed.", exc);
			return f;
		}
		finally {
			if (w != null) try {
				w.close();
			}
			catch (IOException exc) {}
		}
	}

	/**
	 * List all threads, sorted by name.
	 */
	private static List/*<ThreadEntry>*/ listThreads() {
		// The two true arguments request locked monitors and synchronizers, which writeThreads
		// prints for each thread.
		ThreadInfo[] infosArray = ManagementFactory.getThreadMXBean().dumpAllThreads(true, true);

		ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
		// Climbs to the topmost thread group so that the recursive enumeration below reaches
		// threads in every group.
		while(true) {
			ThreadGroup g = rootGroup.getParent();
			if (g == null) break;
			rootGroup = g;
		}
		int size = 256;
		Thread[] threadsArray;
		// The array grows until enumerate returns fewer threads than it can hold: with 512 slots a
		// full count of 512 retries with 1024, while a count of 40 stops with size 40.
		while (true) {
			threadsArray = new Thread[size << 1];
			int count = rootGroup.enumerate(threadsArray, true);
			if (count != threadsArray.length) {
				size = count;
				break;
			}
			size = count;
		}

		Map/*<Long,Thread>*/ threads = new HashMap(size);
		for(int i = 0; i < size; i++) {
			threads.put(threadsArray[i].getId(), threadsArray[i]);
		}

		List/*<ThreadEntry>*/ result = new ArrayList(infosArray.length);
		for(ThreadInfo info : infosArray) {
			Thread t = (Thread) threads.get(info.getThreadId());
			// When the names differ the live Thread is dropped, and the dump then omits that
			// thread's daemon flag and priority.
			if (t != null && !t.getName().equals(info.getThreadName())) t = null;

			result.add(new ThreadEntry(info, t));
		}
		Collections.sort(result, new ThreadNameComparator());
		return result;
	}

	/**
	 * Dump all threads with the indicated name.
	 */
	private static void writeThreads(List/*<ThreadEntry>*/ threads, String name, Writer w) {
		try {
			for(Iterator iter = threads.iterator(); iter.hasNext(); ) {
				ThreadEntry e = (ThreadEntry) iter.next();
				ThreadInfo info = e.info;
				if (e.dumped) continue;
				// Entries written by an earlier pass are skipped, and a null name matches every
				// remaining thread.
				if (name != null && !name.equals(info.getThreadName())) continue;

				Thread t = e.thread;
				w.write(String.format("%n\"%s\" #%d%s%s%n", info.getThreadName(), info.getThreadId(), t != null && t.isDaemon() ? " daemon" : "", t != null ? " prio=" + t.getPriority() : ""));
				LockInfo lock = info.getLockInfo();
				w.write(String.format("%s%s%n", info.getThreadState().name(), lock != null ? " waiting on " + lock : ""));
				StackTraceElement[] stackTraceElems = info.getStackTrace();
				// Copied into a LinkedList so each monitor can be removed once it has been printed
				// under its frame.
				List/*<MonitorInfo>*/ lockedMonitors = new LinkedList(Arrays.asList(info.getLockedMonitors()));
				for(int i = 0; i < stackTraceElems.length; i++) {
					StackTraceElement elem = stackTraceElems[i];
					w.write(String.format("\tat %s%n", elem));
					for(Iterator iter2 = lockedMonitors.iterator(); iter2.hasNext(); ) {
						MonitorInfo monitor = (MonitorInfo)iter2.next();
						// The locked depth is the index of the frame that took the monitor, so a
						// lock at depth 2 prints after the third "at" line.
						if (monitor.getLockedStackDepth() == i) {
							w.write(String.format("\t- locked %s%n", monitor));
							iter2.remove();
						}
					}
				}
				// Monitors whose depth matched no printed frame, such as a negative depth, are
				// listed afterwards together with their depth.
				for(Iterator iter2 = lockedMonitors.iterator(); iter2.hasNext(); ) {
					MonitorInfo monitor = (MonitorInfo) iter2.next();
					w.write(String.format("\t- locked %s at depth %d%n", monitor, monitor.getLockedStackDepth()));
				}
				LockInfo[] lockedSynchronizers = info.getLockedSynchronizers();
				if (lockedSynchronizers.length > 0) {
					w.write(String.format("%d locked synchronizers:%n", lockedSynchronizers.length));
					for(LockInfo synchronizer : lockedSynchronizers) {
						w.write(String.format("\t- %s%n", synchronizer));
					}
				}

				// The flag is set only after the whole entry has been written, and later passes
				// check it.
				e.dumped = true;
			}
		}
		catch (Throwable exc) {
			// Rethrows an IOException unchanged and unchecked, so the IOException handler in
			// writeDumpFile still catches it.
			throw sneakyRethrow(exc);
		}
	}
	
	
    /**
     * Used to smuggle an exception through an unexpecting call stack; or
     * rather, ask javac to stop checking for declared checked exceptions.
     * The compiler will think this method can throw any kind of exception.
     * 
     * This method always throws!
     * 
     * @param t An throwable or subclass instance.
     * @return Never returns anything - this declares a return value to make using this hack easier.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        throw (T) t;
    }

    private final static DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
	private final static DateFormat headerDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

}
