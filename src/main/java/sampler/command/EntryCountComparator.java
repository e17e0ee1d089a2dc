package sampler.command;

import java.util.Comparator;
import java.util.Map;

/**
 * sorts map entries by descending counter value
 */
final class EntryCountComparator
implements Comparator
{

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Map.Entry entry = (java.util.Map.Entry)obj;
        Map.Entry entry1 = (java.util.Map.Entry)obj1;
        // Subtracting the first entry from the second sorts by descending count. Values must be
        // numbers, such as AtomicInteger or Integer, or the cast fails.
        return ((Number)entry1.getValue()).intValue() - ((Number)entry.getValue()).intValue();
    }
}
