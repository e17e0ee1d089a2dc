// Stand-in for FML's handshake (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
// The host calls checkModList on a join, so this class is on the stack of every mod check.
package cpw.mods.fml.common.network.handshake;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import cpw.mods.fml.common.FMLModContainer;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.relauncher.Side;

public class HandshakeMessageHandler {
	private static final Logger LOG = LogManager.getLogger("FML");

	/**
	 * Asks every loaded mod whether it accepts the remote side's mod list (modid -> version): its
	 * @NetworkCheckHandler method if it has one, else its acceptableRemoteVersions ("*" = any,
	 * otherwise the same version). False when any mod refuses.
	 */
	public static boolean checkModList(Map<String, String> remoteMods, Side remoteSide) {
		List<String> rejected = new ArrayList<String>();
		for (ModContainer container : Loader.instance().getIndexedModList().values()) {
			if (!(container instanceof FMLModContainer)) continue;
			FMLModContainer mod = (FMLModContainer) container;
			Method check = mod.networkCheckMethod();
			boolean accepted;
			if (check != null) {
				try {
					accepted = ((Boolean) check.invoke(mod.getMod(), remoteMods, remoteSide)).booleanValue();
				} catch (InvocationTargetException e) {
					throw new RuntimeException("Network check of " + mod.getModId() + " failed", e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			} else {
				// A version range is compared here as a plain string, unlike FML, which parses it
				// as a Maven version range.
				accepted = "*".equals(mod.acceptableRemoteVersions()) || mod.getVersion().equals(remoteMods.get(mod.getModId()));
			}
			if (!accepted) rejected.add(mod.getModId());
		}
		if (!rejected.isEmpty()) {
			LOG.info("Rejecting connection {}: {}", remoteSide, rejected);
			return false;
		}
		return true;
	}
}
