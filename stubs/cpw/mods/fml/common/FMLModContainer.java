// Stand-in for FML's container of an @Mod class (Minecraft 1.7.10 / Forge), written for this project;
// not the real FML. Also used for the "FML" and "Forge" entries, which have no mod object.
package cpw.mods.fml.common;

import java.lang.reflect.Method;

import cpw.mods.fml.common.network.NetworkCheckHandler;

public class FMLModContainer implements ModContainer {
	private final String modId;
	private final String version;
	private final Object mod;
	private final String acceptableRemoteVersions;

	public FMLModContainer(String modId, String version, Object mod, String acceptableRemoteVersions) {
		this.modId = modId;
		this.version = version;
		this.mod = mod;
		this.acceptableRemoteVersions = acceptableRemoteVersions;
	}

	@Override
	public String getModId() {
		return modId;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public Object getMod() {
		return mod;
	}

	/** "*" accepts any remote version; otherwise the remote side must have this exact version. */
	public String acceptableRemoteVersions() {
		return acceptableRemoteVersions;
	}

	/** The mod's @NetworkCheckHandler method, or null. */
	public Method networkCheckMethod() {
		if (mod == null) return null;
		for (Class<?> c = mod.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.isAnnotationPresent(NetworkCheckHandler.class)) {
					m.setAccessible(true);
					return m;
				}
		return null;
	}

	@Override
	public String toString() {
		return modId + " " + version;
	}
}
