/*
 * Captures one buffer pool from its management bean. The public constructor reads the name, buffer
 * count, memory used and total capacity once and fixes them in final fields.
 */
package sampler.model;

import java.lang.management.BufferPoolMXBean;

public final class BufferPoolStats
{
    public final String poolName;
    public final long count;
    public final long memoryUsed;
    public final long totalCapacity;
    
    public BufferPoolStats(final BufferPoolMXBean bufferPoolMXBean) {
        this(bufferPoolMXBean.getName(), bufferPoolMXBean.getCount(), bufferPoolMXBean.getMemoryUsed(), bufferPoolMXBean.getTotalCapacity());
    }
    
    private BufferPoolStats(final String poolName, final long count, final long memoryUsed, final long totalCapacity) {
        this.poolName = poolName;
        this.count = count;
        this.memoryUsed = memoryUsed;
        this.totalCapacity = totalCapacity;
    }
}
