// Stand-in for Minecraft 1.7.10's EntityPlayerMP (a player on the server), written for this project;
// not the real game. Its chat goes over its connection to the client, which prints it.
package net.minecraft.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;

public class EntityPlayerMP extends EntityPlayer {
	/** Set by the NetHandlerPlayServer made for this player at login. */
	public NetHandlerPlayServer field_71135_a;

	public EntityPlayerMP(MinecraftServer server, WorldServer world, String name) {
		super(world, name);
	}

	@Override
	public void func_145747_a(final IChatComponent message) {
		if (field_71135_a == null) return;
		field_71135_a.field_147371_a.sendPacket(new NetworkManager.Packet() {
			@Override
			public void process(NetworkManager receiver) {
				Minecraft.func_71410_x().printChatMessage(message);
			}
		});
	}
}
