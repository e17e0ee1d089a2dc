package sampler.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts objects by their exact class.
 */
public final class ClassCounter {
	/**
	 * The sum of all counts added.
	 */
	public int total;

	/**
	 * Keyed by Class, so classes of the same name from different loaders count apart.
	 */
	private final Map<Class<?>, ClassCountEntry> entries = new HashMap<Class<?>, ClassCountEntry>();

	public void add(Class<?> type, int count) {
		ClassCountEntry entry = entries.get(type);
		if (entry == null) {
			entry = new ClassCountEntry(type);
			entries.put(type, entry);
		}
		entry.count += count;
		// Both sums are int and wrap past Integer.MAX_VALUE.
		total += count;
	}

	/**
	 * One entry per class, the largest count first; equal counts in class name order.
	 */
	public List<ClassCountEntry> getSortedEntries() {
		List<ClassCountEntry> sorted = new ArrayList<ClassCountEntry>(entries.values());
		Collections.sort(sorted, new Comparator<ClassCountEntry>() {
			@Override
			public int compare(ClassCountEntry a, ClassCountEntry b) {
				// Compares rather than subtracts, so counts of opposite sign cannot overflow.
				if (a.count != b.count) return a.count > b.count ? -1 : 1;
				// Same-named classes from different loaders compare equal here.
				return a.type.getName().compareTo(b.type.getName());
			}
		});
		return sorted;
	}
}
