package sampler.util;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Reflective access to members the game keeps private. Every failure comes out as a
 * RuntimeException carrying the cause.
 */
public final class Reflection {

	/**
	 * HotSpotDiagnosticMXBean.dumpHeap(String file, boolean live), set by {@link #prepare()}.
	 */
	public static Method dumpHeapMethod;
	/**
	 * The platform's HotSpot diagnostic bean, the target of {@link #dumpHeapMethod}; set by
	 * {@link #prepare()}.
	 */
	public static HotSpotDiagnosticMXBean diagnosticBean;

	private Reflection() {
	}

	/**
	 * Looks up the heap dump method and the bean it runs on; later calls reuse them.
	 */
	public static synchronized void prepare() {
		// Synchronized, so concurrent first calls do the lookup once.
		if (dumpHeapMethod != null && diagnosticBean != null) return;
		try {
			HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
			// Both this case and the IllegalArgumentException below reach the caller as a
			// RuntimeException.
			if (bean == null) throw new RuntimeException("The HotSpot diagnostic bean is unavailable.");
			dumpHeapMethod = HotSpotDiagnosticMXBean.class.getMethod("dumpHeap", String.class, boolean.class);
			diagnosticBean = bean;
		}
		catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		catch (IllegalArgumentException e) {
			// Thrown by getPlatformMXBean when the JVM has no such bean.
			throw new RuntimeException(e);
		}
	}

	public static Class<?> findClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The first field declared with exactly that type, in owner or else its superclasses, made
	 * accessible.
	 */
	public static Field findField(Class<?> owner, Class<?> type) {
		// The subclass is searched before its superclasses. getDeclaredFields has no set order, so
		// with two fields of the type, which one is found is not fixed.
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Exact match only: a subtype, supertype or boxed type does not match.
				if (f.getType() == type) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new RuntimeException("No field of type " + type.getName() + " in " + owner.getName());
	}

	/**
	 * The field's value in obj; obj is ignored (may be null) for a static field.
	 */
	public static Object getFieldValue(Field field, Object obj) {
		try {
			// Made accessible on every call, so a Field obtained by any means can be read.
			field.setAccessible(true);
			return field.get(obj);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The value of the field of that name, declared in owner or a superclass, in obj (null for a
	 * static field).
	 */
	public static Object getFieldValue(Class<?> owner, String name, Object obj) {
		// The field found by name is made accessible only here, in getFieldValue.
		return getFieldValue(findField(owner, name), obj);
	}

	public static void setFieldValue(Field field, Object obj, Object value) {
		try {
			field.setAccessible(true);
			field.set(obj, value);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The value of a static field, as the type the caller expects (a primitive comes boxed).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getStaticField(Class<?> owner, String name) {
		// A wrong T shows up as a ClassCastException where the caller assigns the result.
		return (T) getFieldValue(owner, name, null);
	}

	/**
	 * The method of that name and parameter types, declared in owner or a superclass, made
	 * accessible.
	 */
	public static Method getMethod(Class<?> owner, String name, Class<?>... parameterTypes) {
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			try {
				// The parameter types must match exactly, with no widening or boxing.
				Method m = c.getDeclaredMethod(name, parameterTypes);
				m.setAccessible(true);
				return m;
			}
			catch (NoSuchMethodException e) {
				// Tried again in the superclass.
			}
		}
		throw new RuntimeException("No method " + name + Arrays.toString(parameterTypes) + " in " + owner.getName());
	}

	/**
	 * Calls the method. A static method takes all of args as its arguments; an instance method is
	 * called on args[0] with the rest.
	 */
	public static Object invoke(Method method, Object... args) {
		try {
			// A static method takes all of args, with no receiver.
			if (Modifier.isStatic(method.getModifiers())) return method.invoke(null, args);
			if (args.length == 0) throw new RuntimeException("No instance to call " + method + " on");
			// Drops the receiver from the arguments.
			return method.invoke(args[0], Arrays.copyOfRange(args, 1, args.length));
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e) {
			// Unwraps the exception so the cause is the one the method itself threw.
			throw new RuntimeException(e.getCause());
		}
	}

	private static Field findField(Class<?> owner, String name) {
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			}
			catch (NoSuchFieldException e) {
				// Tried again in the superclass.
			}
		}
		throw new RuntimeException("No field " + name + " in " + owner.getName());
	}
}
