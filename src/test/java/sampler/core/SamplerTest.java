package sampler.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import sampler.LoadingPlugin;

/**
 * The sampler's state changes between its callers and the sampling thread, as startup sampling,
 * join sampling, export and clear make them.
 */
public class SamplerTest
{
	@BeforeClass
	public static void loadingPlugin()
	{
		// the game builds the plugin first: the sampling thread logs through it
		new LoadingPlugin();
	}

	@Test
	public void startStopSnapshotAndResetRightAfterEachOtherNeverHang() throws Exception
	{
		// Each caller drives its own sampler, so a hang points at one sampler's state.
		final Sampler[] samplers = new Sampler[8];
		Thread[] callers = new Thread[samplers.length];
		for (int t = 0; t < callers.length; t++) {
			final Sampler sampler = samplers[t] = Sampler.create();
			callers[t] = new Thread() {
				@Override
				public void run()
				{
					for (int i = 0; i < 1000; i++) {
						sampler.start(false);
						sampler.stop();
						sampler.start(false);
						sampler.reset();
						sampler.snapshot();
						sampler.stop();
					}
				}
			};
			// Daemon, so a hung caller does not keep the JVM running.
			callers[t].setDaemon(true);
			callers[t].start();
		}
		long end = System.currentTimeMillis() + 60000;
		for (Thread caller: callers)
			caller.join(Math.max(1, end - System.currentTimeMillis()));
		for (int t = 0; t < callers.length; t++) {
			assertFalse("caller " + t + " hangs in state " + samplers[t].state.get(), callers[t].isAlive());
			// Once stopped, reset must still succeed.
			assertTrue(samplers[t].reset());
		}
	}

	@Test(timeout = 60000)
	public void roundsLongerThanTwiceTheMaximumIntervalCountAsOverruns() throws Exception
	{
		Sampler sampler = Sampler.create();
		// 2 µs: every round of stack traces takes longer than 4 µs
		sampler.maxInterval = 2;
		sampler.minInterval = 1;
		sampler.start(true);
		// If sampling never counts, only the test timeout ends this loop.
		while (sampler.sampleCount < 10)
			Thread.sleep(1);
		sampler.stop();
		assertTrue(sampler.overrunCount > 0);
	}
}
