/*
 * Owns a single static WatchdogThread: start creates and starts a daemon one only when none is
 * held, and stop flags and interrupts it before dropping it.
 */
package sampler;

public final class Watchdog {
	public static void start() {
		if (watchdogThread != null)
			return;
		
		watchdogThread = new WatchdogThread();
		watchdogThread.setDaemon(true);
		watchdogThread.start();
	}
	
	public static void stop() {
		if (watchdogThread == null)
			return;
		watchdogThread.stopRequested = true;
		watchdogThread.interrupt();
		watchdogThread = null;
	}
	
	public static void interruptThread() {
		watchdogThread.interrupt();
	}
	
	/**
	 * Milliseconds read from sampler.stallTime, defaulting to 30000 and never below 51.
	 */
	static final long stallTime = Math.max(51L, Long.valueOf(System.getProperty("sampler.stallTime", "30000")).longValue());
	private static WatchdogThread watchdogThread;
}
