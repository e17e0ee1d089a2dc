/*
 * Pairs a ThreadInfo with its live Thread, which may be null, and a written flag.
 */
package sampler.dump;

import java.lang.management.ThreadInfo;

final class ThreadEntry {

	final ThreadInfo info;
	final Thread thread;
	boolean dumped;
	
	ThreadEntry(ThreadInfo info, Thread thread) {
		this.info = info;
		this.thread = thread;
	}

}
