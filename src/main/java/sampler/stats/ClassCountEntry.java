package sampler.stats;

/**
 * How many objects of one class were counted.
 */
public final class ClassCountEntry {
	public final Class<?> type;
	/**
	 * Starts at 0 and grows through ClassCounter.add.
	 */
	public int count;

	ClassCountEntry(Class<?> type) {
		this.type = type;
	}
}
