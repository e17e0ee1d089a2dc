/*
 * Measures server tick timing in two rings of 2048 nanosecond samples, filled by the FML event bus
 * once the constructor registers the instance. At each tick START the gap since the previous START
 * goes into startIntervals at the cursor and the cursor advances. At END the time since that start
 * goes into endDurations at the advanced cursor. The getters scan every slot and return
 * milliseconds.
 */
package sampler;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.concurrent.atomic.AtomicLongArray;

public final class TickTimeTracker {
	public TickTimeTracker() {
		// Start intervals are seeded with 50,000,000 ns, which the getters report as 50 ms, so
		// early statistics are not pulled to zero; end durations stay zero until written, so the
		// minimum tick duration reads 0 ms until all 2048 slots are filled.
		for (int i = 0; i < SAMPLES; ++i)
			startIntervals.set(i, 50000000L);
		
		lastNanoTime = System.nanoTime();
		FMLCommonHandler.instance().bus().register(this);
	}
	
	public final double getMinStartInterval() {
		return findMin(startIntervals);
	}
	
	public final double getMaxStartInterval() {
		return findMax(startIntervals);
	}
	
	public final double getMinTickDuration() {
		return findMin(endDurations);
	}
	
	public final double getMaxTickDuration() {
		return findMax(endDurations);
	}
	
	public final double getAverageTickDuration() {
		return findAverage(endDurations);
	}
	
	/**
	 * HIGHEST priority takes the start timestamp before other START handlers run, and LOWEST below
	 * takes the end timestamp after them.
	 */
	@SubscribeEvent(priority=EventPriority.HIGHEST)
	public final void onTickStart(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.START) {
			long nanoTime = System.nanoTime();
			int cursor = this.cursor;
			startIntervals.set(cursor, nanoTime - lastNanoTime);
			// Masking wraps the index because SAMPLES is a power of two: 2047 + 1 & 2047 gives 0.
			this.cursor = cursor + 1 & clampMask;
			lastNanoTime = nanoTime;
		}
	}

	@SubscribeEvent(priority=EventPriority.LOWEST)
	public final void onTickEnd(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.END)
			endDurations.set(cursor, System.nanoTime() - lastNanoTime);
	}

	public final double getLastSample(AtomicLongArray samples) {
		// Reads the slot just before the cursor: with cursor 0, (0 + 2048 - 1) & 2047 is 2047, the
		// last slot.
		return samples.get(cursor + SAMPLES - 1 & clampMask) * 1.0E-6D;
	}
	
	private static double findMin(AtomicLongArray samples) {
		long min = Long.MAX_VALUE;
		for (int i = 0; i < SAMPLES; ++i) {
			long sample = samples.get(i);
			if (sample < min)
				min = sample;
		}
		
		return min * 1.0E-6D;
	}
	
	public static double findMax(AtomicLongArray samples) {
		long max = 0L;
		for (int i = 0; i < SAMPLES; ++i) {
			long sample = samples.get(i);
			if (sample > max)
				max = sample;
		}

		return max * 1.0E-6D;
	}
	
	public static double findAverage(AtomicLongArray samples) {
		long sum = 0;
		for (int i = 0; i < SAMPLES; ++i)
			sum += samples.get(i);
		
		return sum * 1.0E-6D / SAMPLES;
	}
	
	private long lastNanoTime;
	public final AtomicLongArray endDurations = new AtomicLongArray(SAMPLES);
	public final AtomicLongArray startIntervals = new AtomicLongArray(SAMPLES);
	public volatile int cursor = 0;
	
	private static final int SAMPLES = 2048;
	private static final int clampMask = 2047;
}
