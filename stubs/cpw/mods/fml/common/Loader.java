// Stand-in for FML's Loader (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
// It builds the mod named by the launcher, registers its container under its @Mod modid and version
// next to "FML" and "Forge", and calls the mod's @Mod.EventHandler methods by event type.
package cpw.mods.fml.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeVersion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;

public class Loader {
	private static final Loader INSTANCE = new Loader();
	private static final Logger LOG = LogManager.getLogger("FML");

	private final Map<String, ModContainer> mods = new LinkedHashMap<String, ModContainer>();

	public static Loader instance() {
		return INSTANCE;
	}

	public synchronized Map<String, ModContainer> getIndexedModList() {
		return Collections.unmodifiableMap(new LinkedHashMap<String, ModContainer>(mods));
	}

	/**
	 * Host: constructs each mod class, registers it, then fires pre-initialization.
	 */
	public void loadMods(String... modClassNames) throws ReflectiveOperationException {
		synchronized (this) {
			mods.clear();
			mods.put("FML", new FMLModContainer("FML", "7.10.99.99", null, "*"));
			mods.put("Forge", new FMLModContainer("Forge", ForgeVersion.getVersion(), null, "*"));
		}
		for (String name : modClassNames) {
			Class<?> modClass = Class.forName(name);
			Mod info = modClass.getAnnotation(Mod.class);
			if (info == null) throw new IllegalArgumentException(name + " has no @Mod annotation");
			Object mod = modClass.newInstance();
			synchronized (this) {
				mods.put(info.modid(), new FMLModContainer(info.modid(), info.version(), mod, info.acceptableRemoteVersions()));
			}
			LOG.info("Loaded mod {} version {}", info.modid(), info.version());
		}
		// Only pre-initialization is fired in this stub; FML goes on to fire initialization and
		// post-initialization as well.
		fireModEvent(new FMLPreInitializationEvent());
	}

	/**
	 * Host: calls every @Mod.EventHandler method whose parameter type accepts the event.
	 */
	public void fireModEvent(Object event) {
		List<ModContainer> containers;
		synchronized (this) {
			containers = new ArrayList<ModContainer>(mods.values());
		}
		for (ModContainer container : containers) {
			Object mod = container.getMod();
			if (mod == null) continue;
			for (Method m : mod.getClass().getDeclaredMethods()) {
				if (!m.isAnnotationPresent(Mod.EventHandler.class)) continue;
				Class<?>[] params = m.getParameterTypes();
				if (params.length != 1 || !params[0].isInstance(event)) continue;
				m.setAccessible(true);
				try {
					m.invoke(mod, event);
				} catch (InvocationTargetException e) {
					throw new RuntimeException("Mod " + container.getModId() + " failed on " + event.getClass().getSimpleName(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
