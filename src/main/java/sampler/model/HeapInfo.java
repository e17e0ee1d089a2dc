/*
 * Takes a one-time snapshot of the JVM's memory, class-loading, thread, garbage collector and
 * buffer pool figures, all read in the constructor from the platform management beans and the
 * Runtime. Every field is final, so a HeapInfo never changes after it is built, and a fresh figure
 * needs a new instance. The collector loop both keeps one GcStats per collector and adds their
 * counts and times into the two totals.
 */
package sampler.model;

import java.lang.management.BufferPoolMXBean;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;

/**
 * The JVM's memory, class, thread and GC figures, read once at construction.
 */
public final class HeapInfo
{
    /**
     * Holds init, used, committed and max as the memory bean reported them when the constructor
     * ran.
     */
    public final MemoryUsage heapMemory;
    public final MemoryUsage nonHeapMemory;
    public final int loadedClassCount;
    public final int threadCount;
    public final int daemonThreadCount;
    public final int peakThreadCount;
    public final long totalStartedThreads;
    public final long gcCount;
    public final long gcTime;
    public final long freeMemory;
    public final long totalMemory;
    public final long maxMemory;
    public final long usedMemory;
    public final long committedMemory;
    public final int availableProcessors;
    /**
     * One entry per platform buffer pool, in the order the management factory lists them.
     */
    public final List<BufferPoolStats> bufferPools;
    /**
     * One entry per garbage collector bean, kept even when that collector reports -1.
     */
    public final List<GcStats> gcStats;
    
    /**
     * gcCount and gcTime add up the collectors that define them (a collector may report -1).
     * freeMemory, totalMemory and maxMemory are the Runtime's, usedMemory is total minus free;
     * committedMemory is heap plus non-heap committed.
     */
    public HeapInfo() {
        final MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
        this.heapMemory = memory.getHeapMemoryUsage();
        this.nonHeapMemory = memory.getNonHeapMemoryUsage();
        final ClassLoadingMXBean classLoading = ManagementFactory.getClassLoadingMXBean();
        this.loadedClassCount = classLoading.getLoadedClassCount();
        final ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        this.threadCount = threads.getThreadCount();
        this.daemonThreadCount = threads.getDaemonThreadCount();
        this.peakThreadCount = threads.getPeakThreadCount();
        this.totalStartedThreads = threads.getTotalStartedThreadCount();
        this.gcStats = new ArrayList<GcStats>();
        // The sums build up in locals and are stored once after the loop, since a final field can
        // be assigned only once.
        long gcCount = 0L;
        long gcTime = 0L;
        for (final GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            final GcStats stats = new GcStats(gc);
            this.gcStats.add(stats);
            // The test skips -1 as well as zero: counts 5, -1 and 3 give gcCount 8.
            if (stats.collectionCount > 0L) {
                gcCount += stats.collectionCount;
            }
            if (stats.collectionTime > 0L) {
                gcTime += stats.collectionTime;
            }
        }
        this.gcCount = gcCount;
        this.gcTime = gcTime;
        this.bufferPools = new ArrayList<BufferPoolStats>();
        for (final BufferPoolMXBean pool : ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class)) {
            this.bufferPools.add(new BufferPoolStats(pool));
        }
        // The Runtime figures are read after the bean figures, so usedMemory need not match
        // heapMemory.getUsed() exactly.
        final Runtime runtime = Runtime.getRuntime();
        this.freeMemory = runtime.freeMemory();
        this.totalMemory = runtime.totalMemory();
        this.maxMemory = runtime.maxMemory();
        // With totalMemory 512 MB and freeMemory 200 MB, usedMemory is 312 MB.
        this.usedMemory = this.totalMemory - this.freeMemory;
        this.committedMemory = this.heapMemory.getCommitted() + this.nonHeapMemory.getCommitted();
        this.availableProcessors = runtime.availableProcessors();
    }
}
