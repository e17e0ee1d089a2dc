/*
 * Holds a sender and the chat component queued for it until ChatMessageQueue flushes it.
 */
package sampler;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.IChatComponent;

final class PendingChatMessage
{
	final ICommandSender sender;
	final IChatComponent message;

	PendingChatMessage(ICommandSender sender, IChatComponent message)
	{
		this.sender = sender;
		this.message = message;
	}
}
