/*
 * Keeps the same tick timing rings as TickTimeTracker: START records the gap between tick starts
 * and advances the cursor, END records the time since that start at the advanced cursor, and the
 * getters turn the nanoseconds into milliseconds.
 */
package sampler;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.concurrent.atomic.AtomicLongArray;

public final class TickTimeTracker2 {
	public TickTimeTracker2() {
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

	@SubscribeEvent(priority=EventPriority.HIGHEST)
	public final void onTickStart(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.START) {
			long nanoTime = System.nanoTime();
			int cursor = this.cursor;
			startIntervals.set(cursor, nanoTime - lastNanoTime);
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
		return samples.get(cursor + SAMPLES - 1 & clampMask) * 1.0E-6D;
	}

	private static double findMin(AtomicLongArray samples) {
		// Starting from Long.MAX_VALUE lets any stored value replace it, since every slot is read.
		long min = Long.MAX_VALUE;
		for (int i = 0; i < SAMPLES; ++i) {
			long sample = samples.get(i);
			if (sample < min)
				min = sample;
		}

		return min * 1.0E-6D;
	}

	public static double findMax(AtomicLongArray samples) {
		// Starting at 0 means the reported maximum is never below 0 ms.
		long max = 0;
		for (int i = 0; i < SAMPLES; ++i) {
			long sample = samples.get(i);
			if (sample > max)
				max = sample;
		}

		return max * 1.0E-6D;
	}

	public static double findAverage(AtomicLongArray samples) {
		// The total of all 2048 slots is divided by SAMPLES, so slots still at zero lower the
		// average of endDurations.
		long sum = 0;
		for (int i = 0; i < SAMPLES; ++i)
			sum += samples.get(i);

		return sum * 1.0E-6D / SAMPLES;
	}

	private long lastNanoTime;
	public final AtomicLongArray endDurations = new AtomicLongArray(SAMPLES);
	public final AtomicLongArray startIntervals = new AtomicLongArray(SAMPLES);
	/**
	 * Volatile so threads reading statistics see the cursor that the tick handlers last wrote.
	 */
	public volatile int cursor = 0;

	private static final int SAMPLES = 2048;
	/**
	 * Must stay SAMPLES - 1 with SAMPLES a power of two, or the masked cursor would skip or
	 * overrun slots.
	 */
	private static final int clampMask = 2047;
}
