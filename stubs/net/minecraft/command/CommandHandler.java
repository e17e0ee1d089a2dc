// Stand-in for Minecraft 1.7.10's CommandHandler, written for this project; not the real game.
package net.minecraft.command;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.ChatComponentText;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandHandler {
	private static final Logger LOG = LogManager.getLogger("Commands");

	private final Map<String, ICommand> commands = new ConcurrentHashMap<String, ICommand>();

	/** Registers the command under its name. */
	public ICommand func_71560_a(ICommand command) {
		commands.put(command.func_71517_b(), command);
		return command;
	}

	/**
	 * Runs a command line: a leading '/' is dropped, words are split on spaces, the first names the
	 * command. A CommandException's message goes to the sender. Returns 1 when a command ran, 0 when
	 * no command has that name.
	 */
	public int func_71556_a(ICommandSender sender, String line) {
		line = line.trim();
		if (line.startsWith("/")) line = line.substring(1);
		String[] words = line.split(" ");
		ICommand command = commands.get(words[0]);
		if (command == null) {
			if (answersUnknownCommands()) sender.func_145747_a(new ChatComponentText("Unknown command. Try /help for a list of commands"));
			return 0;
		}
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		try {
			// No permission check runs; the game's handler refuses senders the command does not
			// allow.
			command.func_71515_b(sender, args);
		} catch (CommandException e) {
			sender.func_145747_a(new ChatComponentText(format(e)));
		} catch (Throwable t) {
			sender.func_145747_a(new ChatComponentText("An unknown error occurred while attempting to perform this command"));
			LOG.error("Couldn't process command: '" + line + "'", t);
		}
		return 1;
	}

	/** The server's handler tells the sender about an unknown command; the client's stays silent. */
	protected boolean answersUnknownCommands() {
		return true;
	}

	private static String format(CommandException e) {
		String message = String.valueOf(e.getMessage());
		if (e.errorObjects == null || e.errorObjects.length == 0) return message;
		try {
			return String.format(message, e.errorObjects);
		} catch (IllegalFormatException bad) {
			return message;
		}
	}
}
