// Stand-in for Minecraft 1.7.10's ICommand, written for this project; not the real game.
package net.minecraft.command;

public interface ICommand {
	/** The command's name. */
	String func_71517_b();

	/** The usage text. */
	String func_71518_a(ICommandSender sender);

	/** Runs the command. */
	void func_71515_b(ICommandSender sender, String[] args);
}
