// Stand-in for Minecraft 1.7.10's NetHandlerPlayServer, written for this project; not the real game.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class NetHandlerPlayServer implements INetHandler {
	/** The player. */
	public final EntityPlayerMP field_147369_b;
	/** The player's connection. */
	public final NetworkManager field_147371_a;

	public NetHandlerPlayServer(MinecraftServer server, NetworkManager manager, EntityPlayerMP player) {
		this.field_147369_b = player;
		this.field_147371_a = manager;
		manager.setNetHandler(this);
		player.field_71135_a = this;
	}
}
