/*
 * Hands out named AtomicLong counters from a map kept on the launch blackboard, so separately
 * loaded copies of this class share counters.
 */
package sampler.dump;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.launchwrapper.Launch;

public final class CounterRegistry {

	static private final Map counters;
	
	static {
		Object countersObj = Launch.blackboard.get("fcimc9afc808c");
		Map map;
		if (!(countersObj instanceof Map)) {
			map = new HashMap();
			Launch.blackboard.put("fcimc9afc808c", map);
		} else {
			map = (Map) countersObj;
		}
		counters = map;
	}
	
	public static AtomicLong getCounter(String id) {
		AtomicLong counter = (AtomicLong) counters.get(id);
		// An unknown id gets a new counter starting at zero, stored for later calls.
		if (counter == null) {
			counter = new AtomicLong();
			counters.put(id, counter);
		}
		return counter;
	}


}
