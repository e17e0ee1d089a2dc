package sampler.download;

import cpw.mods.fml.common.network.FMLEventChannel;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;

import sampler.ChatMessageQueue;
import sampler.dump.ByteFormat;

/**
 * Sends a file written on the server (an export or a heap dump) to the client of the player who
 * asked for it, over the mod's own network channel. Each packet payload holds one part: a kind
 * byte, the transfer id (int), then for START the file size (long) and name, for DATA up to
 * {@link #MAX_PART_SIZE} bytes of the file in all, for ABORT the reason, for END nothing.
 * {@link DownloadReceiver} puts the file together on the client.
 */
public final class HeapAnalysisTask extends Thread {
	/**
	 * The receiver ignores packets on any other channel, so both ends must use this name.
	 */
	static final String CHANNEL_NAME = "Sampler";
	/**
	 * The largest payload of one packet, headers included.
	 */
	static final int MAX_PART_SIZE = 30000;
	/**
	 * The receiver switches on these values, so both ends must agree on them.
	 */
	static final byte START = 0;
	static final byte DATA = 1;
	static final byte END = 2;
	static final byte ABORT = 3;
	/**
	 * Kind byte and transfer id.
	 */
	static final int HEADER_SIZE = 5;

	/**
	 * Ids start at 1 and are shared by all transfers, so two downloads to one client never share
	 * an id.
	 */
	private static final AtomicInteger nextTransferId = new AtomicInteger();
	/**
	 * volatile, because it is set in pre-init and read from download threads.
	 */
	private static volatile FMLEventChannel channel;

	private final ICommandSender sender;
	private final File file;

	public HeapAnalysisTask(ICommandSender sender, File file) {
		super("sampler download thread");
		// Never keeps the JVM alive on its own.
		setDaemon(true);
		this.sender = sender;
		this.file = file;
	}

	/**
	 * Opens the mod's channel; on a client it also registers the receiver there. Called once,
	 * from pre-init.
	 */
	public static void registerChannel() {
		channel = NetworkRegistry.INSTANCE.newEventDrivenChannel(CHANNEL_NAME);
		// The receiver touches client classes, so it is only made on the client.
		if (ByteFormat.getSide() == Side.CLIENT) {
			channel.register(new DownloadReceiver());
		}
	}

	/**
	 * Only a player on the server has a client to send a file to; the console has none.
	 */
	public static boolean canDownload(ICommandSender sender) {
		return sender instanceof EntityPlayerMP;
	}

	@Override
	public void run() {
		if (!canDownload(sender)) {
			report("The download failed: only a player can download files.");
			return;
		}
		// Read once into a local, so the check and every send use the same channel.
		FMLEventChannel channel = HeapAnalysisTask.channel;
		if (channel == null) {
			report("The download failed: the network channel isn't open.");
			return;
		}
		EntityPlayerMP player = (EntityPlayerMP) sender;
		int id = nextTransferId.incrementAndGet();
		String name = file.getName();
		boolean started = false;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The size is fixed now. A file that grows or shrinks while it is sent fails the sent
			// != size check below.
			long size = file.length();
			report("Sending " + name + " (" + ByteFormat.formatBytes(size) + ") to your client...");

			ByteBuf start = header(START, id);
			start.writeLong(size);
			writeString(start, name);
			channel.sendTo(new FMLProxyPacket(start, CHANNEL_NAME), player);
			// From here on a failure also sends ABORT, so the client drops its part file.
			started = true;

			// 30000 - 5 = 29995 file bytes per part, so each DATA payload stays within 30000.
			byte[] buffer = new byte[MAX_PART_SIZE - HEADER_SIZE];
			long sent = 0;
			long compareTime = System.nanoTime();
			int read;
			// read gives -1 at the end of the file and never 0 for a non-empty buffer.
			while ((read = in.read(buffer)) > 0) {
				ByteBuf data = header(DATA, id);
				data.writeBytes(buffer, 0, read);
				channel.sendTo(new FMLProxyPacket(data, CHANNEL_NAME), player);
				sent += read;
				long now = System.nanoTime();
				// Progress at most every five seconds.
				if (now - compareTime >= 5000000000L && size > 0) {
					compareTime = now;
					// E.g. 12 MiB sent of 48 MiB shows 25.0%.
					report(String.format("Download progress: %.1f%%", sent * 100.0 / size));
				}
			}
			if (sent != size) {
				throw new IOException("the file changed while it was sent (" + sent + " of " + size + " bytes)");
			}
			// Closed before END: in single player the client then replaces this very file.
			in.close();

			channel.sendTo(new FMLProxyPacket(header(END, id), CHANNEL_NAME), player);
			report("Sent " + name + " (" + ByteFormat.formatBytes(sent) + ") to your client.");
		}
		catch (IOException e) {
			fail(channel, player, id, started, e.getMessage());
		}
		catch (RuntimeException e) {
			// The message of a RuntimeException can be null; toString also names its class.
			fail(channel, player, id, started, e.toString());
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					// Nothing was written through it.
				}
			}
		}
	}

	/**
	 * Reports the failure and, once the client has been told of the file, tells it to drop what
	 * it has.
	 */
	private void fail(FMLEventChannel channel, EntityPlayerMP player, int id, boolean started, String reason) {
		report("The download of " + file.getName() + " failed: " + reason);
		if (started) {
			try {
				ByteBuf abort = header(ABORT, id);
				// An exception message can be null; String.valueOf turns it into "null" before the
				// string is encoded.
				writeString(abort, String.valueOf(reason));
				channel.sendTo(new FMLProxyPacket(abort, CHANNEL_NAME), player);
			}
			catch (RuntimeException e) {
				// The connection is gone: the client drops its part file when it reconnects or not
				// at all, and the sender already knows.
			}
		}
	}

	private void report(String message) {
		// The sender is a player on the server, whatever thread this runs on.
		ChatMessageQueue.send(sender, message, Side.SERVER);
	}

	private static ByteBuf header(byte kind, int id) {
		// A DATA buffer fits a full part from the start; the others start at 256 bytes and grow as
		// needed.
		ByteBuf buf = Unpooled.buffer(kind == DATA ? MAX_PART_SIZE : 256);
		buf.writeByte(kind);
		buf.writeInt(id);
		return buf;
	}

	/**
	 * An unsigned short byte count, then UTF-8; longer text is cut at 65535 bytes.
	 */
	static void writeString(ByteBuf buf, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		// A cut at 65535 bytes can fall inside a multi-byte character, which the reader then
		// decodes as a replacement character.
		int length = Math.min(bytes.length, 65535);
		// writeShort keeps the low 16 bits; readUnsignedShort reads them back as 0 to 65535.
		buf.writeShort(length);
		buf.writeBytes(bytes, 0, length);
	}

	static String readString(ByteBuf buf) {
		int length = buf.readUnsignedShort();
		byte[] bytes = new byte[length];
		// Throws when fewer bytes remain than the length says.
		buf.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
