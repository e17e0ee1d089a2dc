// Stand-in for Forge's ClientCommandHandler (Minecraft 1.7.10), written for this project; not the real Forge.
// Commands run on the client; a line naming no client command returns 0 without a message, so the
// host sends it on to the server.
package net.minecraftforge.client;

import net.minecraft.command.CommandHandler;

public class ClientCommandHandler extends CommandHandler {
	public static final ClientCommandHandler instance = new ClientCommandHandler();

	@Override
	protected boolean answersUnknownCommands() {
		return false;
	}
}
