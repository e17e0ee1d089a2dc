// Stand-in for FML's id/name registry (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common.registry;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FMLControlledNamespacedRegistry<I> {
	private final Map<String, I> byName = new LinkedHashMap<String, I>();
	private final TreeMap<Integer, I> byId = new TreeMap<Integer, I>();
	private final Map<I, Integer> ids = new IdentityHashMap<I, Integer>();

	void add(int id, String name, I thing) {
		if (byId.containsKey(id) || byName.containsKey(name))
			throw new IllegalArgumentException("Id " + id + " or name " + name + " is already registered");
		byName.put(name, thing);
		byId.put(id, thing);
		ids.put(thing, id);
	}

	/** The registered objects in id order. */
	public Iterable<I> typeSafeIterable() {
		return Collections.unmodifiableCollection(byId.values());
	}

	/** The object's id, or -1 when it is not registered. */
	public int getId(I thing) {
		Integer id = ids.get(thing);
		return id == null ? -1 : id.intValue();
	}

	/** The object with this id, or null. */
	public I func_148754_a(int id) {
		return byId.get(id);
	}

	/** The registered names. */
	public Set func_148742_b() {
		return Collections.unmodifiableSet(byName.keySet());
	}
}
