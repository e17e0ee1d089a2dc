// Stand-in for FML's NetworkRegistry (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common.network;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum NetworkRegistry {
	INSTANCE;

	private final ConcurrentMap<String, FMLEventChannel> channels = new ConcurrentHashMap<String, FMLEventChannel>();

	public FMLEventChannel newEventDrivenChannel(String name) {
		FMLEventChannel channel = new FMLEventChannel(name);
		if (channels.putIfAbsent(name, channel) != null)
			throw new RuntimeException("That channel is already registered: " + name);
		return channel;
	}

	/** Host: a fresh launch in the same JVM starts without channels. */
	public void clearChannels() {
		channels.clear();
	}
}
