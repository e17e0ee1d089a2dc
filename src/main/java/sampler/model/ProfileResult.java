/*
 * Holds one profiling run's start time, end time and sampling period, plus a call tree for each
 * thread. The constructor deep-copies every thread's tree, so later increments on the source trees
 * leave this result unchanged.
 */
package sampler.model;

import java.util.HashMap;
import java.util.Map;

public final class ProfileResult
{
    public final long startTime;
    public final long endTime;
    public final long period;
    public final Map<ThreadKey, ThreadEntry> threads;
    
    public ProfileResult(final long startTime, final long endTime, final long period, final Map<ThreadKey, ThreadEntry> map) {
        this.threads = new HashMap<ThreadKey, ThreadEntry>();
        this.startTime = startTime;
        this.endTime = endTime;
        this.period = period;
        for (final Map.Entry<ThreadKey, ThreadEntry> entry : map.entrySet()) {
            this.threads.put(entry.getKey(), new ThreadEntry(entry.getValue()));
        }
    }
}
