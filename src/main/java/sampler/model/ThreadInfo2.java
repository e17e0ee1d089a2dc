/*
 * Per-thread record with a numeric id and a name. Its three growable lists, for samples, sample
 * ranges and statistics, start empty and are filled by callers after construction.
 */
package sampler.model;

import java.util.ArrayList;
import java.util.List;

public final class ThreadInfo2
{
    public final int threadId;
    public final String threadName;
    public final List samples;
    public final List<SampleRange> ranges;
    public final List<SampleStats> stats;
    
    public ThreadInfo2(final int threadId, final String threadName) {
        this.samples = new ArrayList();
        this.ranges = new ArrayList<SampleRange>();
        this.stats = new ArrayList<SampleStats>();
        this.threadId = threadId;
        this.threadName = threadName;
    }
}
