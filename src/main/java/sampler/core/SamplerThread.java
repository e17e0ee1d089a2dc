/*
 * Runs the sampler's sessions on the thread that Sampler starts, and shares its state, counters
 * and thread-root map. Each session waits for STARTING and switches to RUNNING. It then repeatedly
 * merges every live thread's stack into a per-thread call tree and sleeps for a random interval.
 * stop() ends a session by setting STOPPING and interrupting this thread, after which the state
 * returns to IDLE. snapshot() and reset() use acquire() to reach IDLE before they read or clear
 * the data.
 */
package sampler.core;

import java.util.Map;

import sampler.LoadingPlugin;
import sampler.model.CallNode;
import sampler.model.LineNumberSettings;
import sampler.model.ThreadEntry;
import sampler.model.ThreadKey;

final class SamplerThread extends Thread
{
    private Sampler sampler;

    SamplerThread(Sampler sampler, String name)
    {
        super(name);
        this.sampler = sampler;
    }

    @Override
    public final void run()
    {
        try
        {
            do
            {
                try
                {
                    // The first notify wakes callers waiting for the previous session's STOPPING
                    // to end. After start() sets STARTING, the second notify wakes stop() callers
                    // waiting for RUNNING.
                    synchronized (sampler)
                    {
                        sampler.notifyAll();
                        while (!sampler.state.compareAndSet(Sampler.STARTING, Sampler.RUNNING))
                            sampler.wait();
                        sampler.notifyAll();
                    }

                    // Set only when no samples exist yet, so resuming after a stop keeps the
                    // earlier start time.
                    if (sampler.sampleCount == 0L)
                        sampler.startTime = System.currentTimeMillis();

                    for (long roundStart, lastRoundStart = System.nanoTime(); sampler.state.get() == Sampler.RUNNING; lastRoundStart = roundStart)
                    {
                        // Rounds start more than twice the maximum interval apart (µs, so × 1000 ns).
                        roundStart = System.nanoTime();
                        // With the default maxInterval of 10000 µs the threshold is 20,000,000 ns,
                        // so a gap over 20 ms counts as one overrun.
                        if (roundStart - lastRoundStart > 1000L * (sampler.maxInterval << 1))
                            sampler.overrunCount++;

                        for (Map.Entry entry : Thread.getAllStackTraces().entrySet())
                        {
                            ThreadKey threadKey = new ThreadKey((Thread) entry.getKey());
                            StackTraceElement[] trace = (StackTraceElement[]) entry.getValue();
                            if (trace.length == 0)
                                continue;
                            ThreadEntry threadEntry = (ThreadEntry) sampler.threadRoots.get(threadKey);
                            if (threadEntry == null)
                            {
                                // Stack traces list the innermost call first, so the last element
                                // is the outermost frame and becomes the thread's root. Empty
                                // traces were skipped above, so that element exists.
                                threadEntry = new ThreadEntry(new CallNode(trace[trace.length - 1]));
                                sampler.threadRoots.put(threadKey, threadEntry);
                            }
                            CallNode node = threadEntry.node;
                            // Walks from outer to inner frames, counting one hit on each node it
                            // passes and adding a child per frame where none exists. Together with
                            // the increment after the loop, every node on the path gains exactly
                            // one per sample.
                            for (int i = trace.length - 2; i >= 0; --i)
                            {
                                StackTraceElement element = trace[i];
                                node.increment();
                                LineNumberSettings key = new LineNumberSettings(element);
                                CallNode child = node.children.get(key);
                                if (child == null)
                                {
                                    child = new CallNode(key);
                                    node.children.put(key, child);
                                }
                                node = child;
                            }
                            node.increment();
                        }
                        // Counts rounds, not threads.
                        sampler.sampleCount++;
                        // Sleep for a random interval, minus the time spent sampling
                        // In nanoseconds: 1000 × (min + random below 2 × (max − min)) µs, so the
                        // defaults give 5000 to 14999 µs, less the time spent since the round began.
                        // maxInterval must exceed minInterval, because nextInt rejects a bound of
                        // zero or less.
                        long delay = (1000L * (sampler.minInterval + sampler.random.nextInt((sampler.maxInterval - sampler.minInterval) << 1))) - (System.nanoTime() - roundStart);
                        // For example, a delay of 7,345,678 ns sleeps 7 ms plus 345678 ns. A round
                        // that ran past its interval does not sleep.
                        if (delay > 0L)
                            Thread.sleep(delay / 1000000L, (int) (delay % 1000000L));
                    }
                }
                catch (InterruptedException ex)
                {
                    // Interrupted while stopping
                }

                sampler.stopTime = System.currentTimeMillis();

                int current;
                // IDLE, STARTING and DEAD pass silently when the state is no longer STOPPING; any
                // other state is logged.
                if (!sampler.state.compareAndSet(Sampler.STOPPING, Sampler.IDLE) && (current = sampler.state.get()) != Sampler.DEAD && current != Sampler.IDLE && current != Sampler.STARTING)
                {
                    LoadingPlugin.getInstance().logger.warn("Invalid sampler thread state {} while stopping.", current);
                }
            }

            while (sampler.state.get() != Sampler.DEAD);

            int current = sampler.state.get();
            if (current != Sampler.DEAD)
            {
                LoadingPlugin.getInstance().logger.warn("Sampler thread exited from state {}.", current);
            }
        }

        catch (Throwable ex)
        {
            LoadingPlugin.getInstance().logger.error("Sampler thread exception", ex);
        }

        finally
        {
            // However the thread ends, waiters are woken to see DEAD, so acquire() returns and
            // snapshot() throws instead of waiting.
            sampler.state.set(Sampler.DEAD);
            synchronized (sampler)
            {
                sampler.notifyAll();
            }
        }
    }
}
