// Stand-in for Minecraft 1.7.10's ICommandSender, written for this project; not the real game.
package net.minecraft.command;

import net.minecraft.util.IChatComponent;

public interface ICommandSender {
	/** Sends a chat message to this sender. */
	void func_145747_a(IChatComponent message);

	/** The sender's name. */
	String func_70005_c_();
}
