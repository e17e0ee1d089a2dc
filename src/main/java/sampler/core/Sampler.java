package sampler.core;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import sampler.model.ProfileResult;
import sampler.output.ProfileWriter;
import sampler.trigger.SamplingToggle;

/**
 * The top-level sampler.
 */
public class Sampler implements SamplingToggle
{
    /**
     * Together with {@link #minInterval} sets the range of the sampling
     * interval, in microseconds.
     */
    public int maxInterval = 10 * 1000;
    /**
     * The lower bound of the sampling interval, in microseconds.
     */
    public int minInterval = maxInterval / 2;

    /**
     * Wall-clock milliseconds; startTime is taken only when a session starts with no samples
     * collected yet.
     */
    long startTime;
    long stopTime;
    long sampleCount;
    /**
     * The number of times missed samples were detected.
     */
    long overrunCount;

    final Random random = new Random();
    /**
     * Keyed by thread. The sampling thread writes it while running; snapshot and reset touch it
     * only after acquire has moved the state away from the loop.
     */
    final Map threadRoots = new HashMap();

    /**
     * Starting: a sampling session was requested and waits for the sampling
     * thread to pick it up.
     * <p>Running: sampling loop is in progress.
     * <p>Stopping: waiting for sampling loop to end.
     * <p>Snapshotting: taking a snapshot.
     * <p>Clearing: clearing sampler data and state.
     * <p>Idle: not doing anything; state can be changed to starting,
     * snapshotting or clearing at this time.
     * <p>Dead: the sampling thread has exited.
     */
    public final AtomicInteger state = new AtomicInteger(IDLE);
    public static final int STARTING = 1, RUNNING = 2, STOPPING = 3, SNAPSHOTTING = 4, IDLE = 0,
            CLEARING = 5, DEAD = 6;

    /**
     * threadCount is static, so it is set up before any instance field, even though it is declared
     * later.
     */
    public final Thread samplingThread = new SamplerThread(this, "Sampler sampling thread " + threadCount.getAndIncrement());
    private static AtomicInteger threadCount = new AtomicInteger();

    public static Sampler create()
    {
        return new Sampler();
    }

    private Sampler()
    {
        // Daemon, so the sampler never keeps the JVM alive; priority one above normal, capped at
        // the maximum.
        samplingThread.setDaemon(true);
        samplingThread.setPriority(Math.min(Thread.NORM_PRIORITY + 1, Thread.MAX_PRIORITY));
        samplingThread.start();
    }

    /**
     * Attempts to set the sampler state from {@link #IDLE} to
     * {@link #STARTING}, first waiting for a pending stop to complete.
     *
     * @param clearFirst
     *            should any already collected data be cleared from the sampler.
     *            If {@code true}, fails unless the sampler is idle.
     * @return {@code true} if the sampler state transitioned from idle to
     *         starting, {@code false} otherwise.
     */
    public final boolean start(boolean clearFirst)
    {
        // The sampling thread notifies once it leaves STOPPING; interrupts are ignored and the
        // state is checked again, under the lock so that the notify is not missed.
        while (state.get() == STOPPING)
        {
            try
            {
                synchronized (this)
                {
                    if (state.get() == STOPPING)
                        wait();
                }
            }
            catch (InterruptedException ex)
            {
            }
        }

        // Clearing needs an idle sampler, so this call never wipes a live session.
        if (clearFirst)
        {
            if (state.get() != IDLE)
                return false;
            reset();
        }

        // Only one caller wins the switch; the notify wakes the sampling thread waiting for
        // STARTING.
        if (state.compareAndSet(IDLE, STARTING))
        {
            synchronized (this)
            {
                notifyAll();
            }
            return true;
        }
        return false;
    }

    public final boolean stop()
    {
        // Waits until the sampling thread has turned STARTING into RUNNING, so the stop is not
        // lost. The state is checked again under the lock, so that the notify is not missed.
        while (state.get() == STARTING)
        {
            synchronized (this)
            {
                try
                {
                    if (state.get() == STARTING)
                        wait();
                }
                catch (InterruptedException ex)
                {
                }
            }
        }

        if (state.compareAndSet(RUNNING, STOPPING))
        {
            // Breaks the sleep between samples so the loop sees STOPPING promptly.
            samplingThread.interrupt();
            return true;
        }
        return false;
    }

    /**
     * Helper method for {@link #snapshot()} and {@link #reset()}: waits until
     * the sampler is idle, stopping it if needed, and switches it to the
     * given state.
     *
     * @return {@link #RUNNING} if the sampler had to be stopped,
     *         {@link #DEAD} if the sampling thread has exited and
     *         {@link #IDLE} otherwise.
     */
    public final int acquire(int newState)
    {
        for (int result = IDLE, seen;;)
        {
            if (state.compareAndSet(IDLE, newState))
                return result;

            // STOPPING, SNAPSHOTTING and CLEARING fall through to the wait; only a live session is
            // stopped here.
            switch (seen = state.get())
            {
                case STARTING:
                case RUNNING:
                    stop();
                    result = RUNNING;
                    break;
                case DEAD:
                    return DEAD;
            }

            // Waits only while the state is still the busy one seen above; a change made before the
            // lock was taken has already notified.
            synchronized (this)
            {
                try
                {
                    if (seen != IDLE && state.get() == seen)
                        wait();
                }

                catch (InterruptedException ex)
                {
                }
            }
        }
    }

    /**
     * Creates a snapshot of the current sampler data.
     */
    public final ProfileResult snapshot()
    {
        final int before = acquire(SNAPSHOTTING);
        // Reported unchecked, though SamplerException is a checked exception.
        if (before == DEAD)
            throw Sampler.<RuntimeException>sneakyThrow(new SamplerException("Sampler destroyed"));

        assert state.get() == SNAPSHOTTING;

        try
        {
            return new ProfileResult(startTime, stopTime, sampleCount, threadRoots);
        }

        finally
        {
            // Resumes only a session this call stopped; the switch fails if another thread already
            // moved the state.
            if (state.compareAndSet(SNAPSHOTTING, IDLE) && before == RUNNING)
                start(false);
            // Wakes acquire callers waiting for the snapshot to end.
            synchronized (this)
            {
                notifyAll();
            }
        }
    }

    /**
     * Writes the current sampler data to the specified file.
     */
    public final long saveTo(File file) throws IOException, SamplerException
    {
        try
        {
            // Checked before opening, because opening creates or truncates the file.
            if (file.exists() && (file.isDirectory() || !file.canWrite()))
                throw new SamplerException("The file " + file + " is not writable");

            try (DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file))))
            {
                ProfileResult result = snapshot();
                ProfileWriter.write(stream, result);
                return result.period;
            }
        }

        catch (Throwable ex)
        {
            // Any failure, checked or not, leaves this method unchecked.
            throw Sampler.<RuntimeException>sneakyThrow(ex);
        }
    }

    /**
     * Starts sampling without clearing the data collected so far, or stops it.
     */
    @Override
    public final void setActive(boolean activated)
    {
        if (activated)
            start(false);
        else
            stop();
    }

    /**
     * Resets all data collected by the Sampler.
     */
    public final boolean reset()
    {
        final int before = acquire(CLEARING);
        // Data is cleared even when acquire reports DEAD; the result is then false.
        startTime = 0L;
        sampleCount = 0L;
        overrunCount = 0L;
        threadRoots.clear();
        if (state.compareAndSet(CLEARING, IDLE))
            if (before == RUNNING)
                start(false);
        // Wakes acquire callers waiting for the clearing to end.
        synchronized (this)
        {
            notifyAll();
        }
        return before != DEAD;
    }

    /**
     * Check to see if the sampler is currently sampling.
     * 
     * @return {@code true} if the sampler is currently starting or running,
     *         {@code false} otherwise.
     */
    public final boolean isRunning()
    {
        // A thread that has exited counts as not running, whatever the state holds.
        if (!samplingThread.isAlive())
            return false;

        switch (state.get())
        {
            case RUNNING:
            case STARTING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Throws the given exception without the compiler requiring it to be
     * declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased, so nothing is checked at run time; the return type only lets callers
        // write throw.
        throw (T) thrown;
    }
}
