// Stand-in for Minecraft 1.7.10's CommandException, written for this project; not the real game.
// The command handler sends its message (formatted with the arguments, if any) to the sender.
package net.minecraft.command;

public class CommandException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	final Object[] errorObjects;

	public CommandException(String message, Object... objects) {
		super(message);
		this.errorObjects = objects;
	}
}
