/*
 * Snapshot of one garbage collector's management bean: its name, the memory pools it manages, and
 * its cumulative collection count and time, read once at construction.
 */
package sampler.model;

import java.lang.management.GarbageCollectorMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GcStats
{
    public final String name;
    public final List<String> memoryPoolNames;
    public final long collectionCount;
    public final long collectionTime;
    
    public GcStats(final GarbageCollectorMXBean garbageCollectorMXBean) {
        // The pool names array is copied into a new ArrayList, so the list can be resized and does
        // not depend on the array the bean returned.
        this(garbageCollectorMXBean.getName(), new ArrayList<String>(Arrays.asList(garbageCollectorMXBean.getMemoryPoolNames())), garbageCollectorMXBean.getCollectionCount(), garbageCollectorMXBean.getCollectionTime());
    }
    
    private GcStats(final String name, final List<String> memoryPoolNames, final long collectionCount, final long collectionTime) {
        this.name = name;
        this.memoryPoolNames = memoryPoolNames;
        this.collectionCount = collectionCount;
        this.collectionTime = collectionTime;
    }
}
