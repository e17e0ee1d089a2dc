// Stand-in for Minecraft 1.7.10's EntityClientPlayerMP (the player on the client), written for this
// project; not the real game. Chat it gets is printed as "[CHAT] <text>".
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityClientPlayerMP extends EntityPlayer {
	private final Minecraft mc;

	public EntityClientPlayerMP(Minecraft mc, World world, String name) {
		super(world, name);
		this.mc = mc;
	}

	@Override
	public void func_145747_a(IChatComponent message) {
		mc.printChatMessage(message);
	}
}
