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
    public final int compare(Object o1, Object o2)
    {
        Map.Entry first = (Map.Entry)o1;
        Map.Entry second = (Map.Entry)o2;
        // Subtracting the first entry from the second sorts by descending count. Values must be
        // numbers, such as AtomicInteger or Integer, or the cast fails.
        return ((Number)second.getValue()).intValue() - ((Number)first.getValue()).intValue();
    }
}
