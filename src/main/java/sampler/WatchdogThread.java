package sampler;

import java.io.File;

import sampler.dump.ThreadDumpWriter;

final class WatchdogThread extends Thread {
	protected WatchdogThread() {
		super("Sampler watchdog thread");
	}
	
	@Override
	public final void run() {
		// Each pass handles one stall, starting again at level 0.
		while (!stopRequested) {
			stallLevel = 0;
			long sleepTime = Watchdog.stallTime;
			
			// An interrupt ends this stall and resets the stall level.
			while (true) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException rejected) { break; }
				
				// Doubles per report: with 30000 ms, levels 0, 1, 2 give 30000, 60000, 120000 ms.
				long stalledFor = Watchdog.stallTime << stallLevel;
				SamplerMod.logger.warn("The watchdog detected that execution has been stalled for " + stalledFor + " ms.");
				
				// The first report has no suffix, later ones "-1", "-2", and so on.
				String filePostfix = stallLevel == 0 ? "" : "-" + stallLevel;
				File stallReport = ThreadDumpWriter.createDumpFile("Stall report", String.format(", stalled for at least %d ms", stalledFor), "stall-reports", "stall-", filePostfix);
				if (stallReport == null)
					SamplerMod.logger.warn("Stall report creation failed.");
				else
					SamplerMod.logger.info("Stall report created at " + stallReport + ".");
				
				// Each further report of the same stall waits as long as the stall has lasted so far.
				sleepTime = Watchdog.stallTime << stallLevel;
				++stallLevel;
			}
		}
	}
	
	volatile boolean stopRequested;
	private int stallLevel;
}
