// Stand-in for Minecraft 1.7.10's NetHandlerLoginServer, written for this project; not the real game.
package net.minecraft.server.network;

import net.minecraft.network.INetHandler;
import net.minecraft.network.NetworkManager;

public class NetHandlerLoginServer implements INetHandler {
	private final NetworkManager manager;
	private final String loginName;

	public NetHandlerLoginServer(NetworkManager manager, String loginName) {
		this.manager = manager;
		this.loginName = loginName;
		manager.setNetHandler(this);
	}

	/** Who is logging in: name and address. */
	public String func_147317_d() {
		return loginName + " (" + manager.func_74430_c() + ")";
	}
}
