// Stand-in for FML's EventBus (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
// It truly dispatches: every public @SubscribeEvent method of a registered object whose single
// parameter type accepts the posted event is called, by priority, then in registration order.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

public class EventBus {
	private static final class Listener {
		final Object owner;
		final Method method;
		final Class<?> eventType;
		final EventPriority priority;
		final long order;

		Listener(Object owner, Method method, EventPriority priority, long order) {
			this.owner = owner;
			this.method = method;
			this.eventType = method.getParameterTypes()[0];
			this.priority = priority;
			this.order = order;
		}
	}

	private static final Comparator<Listener> ORDER = new Comparator<Listener>() {
		@Override
		public int compare(Listener a, Listener b) {
			int c = a.priority.compareTo(b.priority);
			return c != 0 ? c : Long.compare(a.order, b.order);
		}
	};

	private final Map<Object, List<Listener>> byOwner = new IdentityHashMap<Object, List<Listener>>();
	/** Sorted copy read by post without locking; replaced on every change. */
	private volatile Listener[] sorted = new Listener[0];
	private long nextOrder;

	public void register(Object target) {
		Side side = FMLCommonHandler.instance().getSide();
		List<Method> methods = new ArrayList<Method>();
		for (Method m : target.getClass().getMethods()) {
			if (m.isBridge() || !m.isAnnotationPresent(SubscribeEvent.class)) continue;
			Class<?>[] params = m.getParameterTypes();
			if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
				throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
			// The game strips members marked for the other physical side; such a method never runs.
			SideOnly only = m.getAnnotation(SideOnly.class);
			if (only != null && side != null && only.value() != side) continue;
			m.setAccessible(true);
			methods.add(m);
		}
		synchronized (this) {
			if (byOwner.containsKey(target)) return;
			List<Listener> added = new ArrayList<Listener>();
			for (Method m : methods)
				added.add(new Listener(target, m, m.getAnnotation(SubscribeEvent.class).priority(), nextOrder++));
			byOwner.put(target, added);
			rebuild();
		}
	}

	public void unregister(Object target) {
		synchronized (this) {
			if (byOwner.remove(target) != null) rebuild();
		}
	}

	/**
	 * Host: a fresh launch in the same JVM starts with an empty bus.
	 */
	public void unregisterAll() {
		synchronized (this) {
			byOwner.clear();
			rebuild();
		}
	}

	private void rebuild() {
		List<Listener> all = new ArrayList<Listener>();
		for (List<Listener> l : byOwner.values()) all.addAll(l);
		Listener[] array = all.toArray(new Listener[all.size()]);
		Arrays.sort(array, ORDER);
		sorted = array;
	}

	/**
	 * Calls the listeners for this event; returns true when one of them canceled it (the listeners
	 * after that are skipped).
	 */
	public boolean post(Event event) {
		for (Listener l : sorted) {
			// Stops at the first cancellation in this stub; FML keeps calling listeners marked
			// receiveCanceled.
			if (event.isCanceled()) break;
			if (!l.eventType.isInstance(event)) continue;
			try {
				l.method.invoke(l.owner, event);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) throw (RuntimeException) cause;
				if (cause instanceof Error) throw (Error) cause;
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return event.isCanceled();
	}
}
