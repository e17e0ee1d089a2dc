/*
 * Orders thread entries by name using String.compareTo, so uppercase names sort before lowercase
 * ones.
 */
package sampler.dump;

import java.util.Comparator;

final class ThreadNameComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		ThreadEntry e1 = (ThreadEntry) o1;
		ThreadEntry e2 = (ThreadEntry) o2;
		return e1.info.getThreadName().compareTo(e2.info.getThreadName());
	}

}
