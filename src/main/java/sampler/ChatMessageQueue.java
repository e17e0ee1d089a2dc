/*
 * Delivers chat text to command senders. Client messages and non-player server messages are queued
 * and only reach their sender when the matching flush method drains the queue, which SamplerMod
 * does at the start of each client or server tick.
 */
package sampler;

import cpw.mods.fml.relauncher.Side;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

public final class ChatMessageQueue
{
	/**
	 * Concurrent queues let send run on any thread while a tick thread drains them.
	 */
	private static final Queue<PendingChatMessage> clientQueue = new ConcurrentLinkedQueue<PendingChatMessage>();
	private static final Queue<PendingChatMessage> serverQueue = new ConcurrentLinkedQueue<PendingChatMessage>();

	public static void send(ICommandSender sender, String message, Side side) {
		ChatComponentText chatText = new ChatComponentText(message);
		Queue<PendingChatMessage> queue;
		if (side == Side.CLIENT) {
			queue = clientQueue;
		}
		else {
			// players are messaged right away, other server senders on the next server tick
			if (sender.getClass() == EntityPlayerMP.class) {
				sender.func_145747_a(chatText);

				return;
			}

			queue = serverQueue;
		}

		queue.add(new PendingChatMessage(sender, chatText));
	}

	public static void flushClientMessages()
	{
		PendingChatMessage pcm;
		// poll returns null once the queue is empty, which ends the drain.
		while ((pcm = clientQueue.poll()) != null)
			pcm.sender.func_145747_a(pcm.message);
	}

	public static void flushServerMessages()
	{
		PendingChatMessage pcm;
		while ((pcm = serverQueue.poll()) != null)
			pcm.sender.func_145747_a(pcm.message);
	}
}
