package sampler.download;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.command.ICommandSender;

import org.apache.commons.io.FilenameUtils;

import sampler.ChatMessageQueue;
import sampler.SamplerMod;
import sampler.dump.ByteFormat;

/**
 * The client end of {@link HeapAnalysisTask}: writes each file it receives to the client's run
 * directory under the name it had on the server, and tells the player where it is or why it
 * failed. The parts go to a temporary file first, which replaces the target only once complete
 * (in single player the target can be the very file the server is reading).
 */
public final class DownloadReceiver {
	/**
	 * A file being received.
	 */
	private static final class Transfer {
		final String name;
		final File target;
		final File partFile;
		final OutputStream out;
		final long size;
		long received;

		/**
		 * The stream opens last. If it throws, no Transfer exists, and the caller deletes the part
		 * file.
		 */
		Transfer(String name, File target, File partFile, long size) throws IOException {
			this.name = name;
			this.target = target;
			this.partFile = partFile;
			this.size = size;
			this.out = new FileOutputStream(partFile);
		}

		/**
		 * Closes and deletes the part file.
		 */
		void discard() {
			try {
				out.close();
			}
			catch (IOException e) {
				// Deleted anyway.
			}
			// The result of the delete is ignored.
			partFile.delete();
		}
	}

	/**
	 * Open transfers by id.
	 */
	private final Map<Integer, Transfer> transfers = new HashMap<Integer, Transfer>();

	@SubscribeEvent
	public void onClientPacket(FMLNetworkEvent.ClientCustomPacketEvent event) {
		if (!HeapAnalysisTask.CHANNEL_NAME.equals(event.packet.channel())) return;
		// A view of its own, so other handlers of the packet still read it from the start.
		ByteBuf buf = event.packet.payload().duplicate();
		// A packet too short for a kind and an id is dropped without a word.
		if (buf.readableBytes() < HeapAnalysisTask.HEADER_SIZE) return;
		byte kind = buf.readByte();
		int id = buf.readInt();

		// All use of transfers happens under this lock.
		synchronized (this) {
			switch (kind) {
			case HeapAnalysisTask.START:
				start(id, buf);
				break;
			case HeapAnalysisTask.DATA:
				data(id, buf);
				break;
			case HeapAnalysisTask.END:
				end(id);
				break;
			case HeapAnalysisTask.ABORT:
				abort(id, buf);
				break;
			default:
				SamplerMod.logger.warn("Unknown download part kind " + kind + ".");
			}
		}
	}

	private void start(int id, ByteBuf buf) {
		long size = buf.readLong();
		String sentName = HeapAnalysisTask.readString(buf);
		// Only the name counts: a path sent along can't place the file elsewhere.
		String name = FilenameUtils.getName(sentName);

		// A repeated id restarts the transfer, and the old part file is deleted.
		Transfer previous = transfers.remove(id);
		if (previous != null) previous.discard();

		// getName of a path that ends in a separator is empty, so a name such as "dir/" is refused
		// here.
		if (name.isEmpty() || name.equals(".") || name.equals("..")) {
			tell("The download of \"" + sentName + "\" failed: no usable file name.");
			return;
		}

		File dir = SamplerMod.proxy.getRunDirectory();
		File partFile = null;
		try {
			// The part file lies in the target's folder, so the final move stays within one file
			// system.
			partFile = File.createTempFile("sampler", ".part", dir);
			// The announced size is kept, and data and end both check against it.
			transfers.put(id, new Transfer(name, new File(dir, name), partFile, size));
			tell("Downloading " + name + " (" + ByteFormat.formatBytes(size) + ")...");
		}
		catch (IOException e) {
			if (partFile != null) partFile.delete();
			tell("The download of " + name + " failed: " + e.getMessage());
		}
	}

	private void data(int id, ByteBuf buf) {
		Transfer t = transfers.get(id);
		// Parts of a transfer that failed here are dropped.
		if (t == null) return;
		int length = buf.readableBytes();
		try {
			// Checked before writing, so nothing past the announced size reaches the part file.
			if (t.received + length > t.size) {
				throw new IOException("more data than the announced " + t.size + " bytes");
			}
			// All readable bytes are written; an empty DATA part adds nothing.
			buf.readBytes(t.out, length);
			t.received += length;
		}
		catch (IOException e) {
			transfers.remove(id);
			t.discard();
			tell("The download of " + t.name + " failed: " + e.getMessage());
		}
	}

	private void end(int id) {
		// Removed first, so a later DATA or END for this id is ignored.
		Transfer t = transfers.remove(id);
		if (t == null) return;
		try {
			// Closed before the move, so the file isn't held open while it is moved.
			t.out.close();
			if (t.received != t.size) {
				throw new IOException("received " + t.received + " of " + t.size + " bytes");
			}
			// REPLACE_EXISTING overwrites an earlier file of the same name.
			Files.move(t.partFile.toPath(), t.target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			tell("Downloaded " + t.name + " to " + t.target.getAbsolutePath() + ".");
		}
		catch (IOException e) {
			// discard closes the stream again, which has no effect once it is closed, and deletes
			// the part file.
			t.discard();
			tell("The download of " + t.name + " failed: " + e.getMessage());
		}
	}

	private void abort(int id, ByteBuf buf) {
		String reason = HeapAnalysisTask.readString(buf);
		Transfer t = transfers.remove(id);
		// An abort for an id with no open transfer is ignored.
		if (t == null) return;
		t.discard();
		tell("The download of " + t.name + " failed: " + reason);
	}

	/**
	 * Tells the client player, if there is one yet, and logs it either way.
	 */
	private static void tell(String message) {
		SamplerMod.logger.info(message);
		// Null before the client has a player, e.g. while a world is still loading.
		ICommandSender player = Minecraft.func_71410_x().field_71439_g;
		if (player != null) {
			ChatMessageQueue.send(player, message, Side.CLIENT);
		}
	}
}
