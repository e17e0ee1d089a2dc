package sampler.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLEventChannel;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import sampler.GameHarness;

/**
 * --download sends an export or a heap dump to the player's client over the mod's channel; the
 * console has no client to send to. The stand-in's client and server share one run directory, so
 * a spy on the channel, ahead of the receiver, keeps the bytes that crossed it, takes the server's
 * file and deletes it before the receiver's last part.
 */
public class DownloadTest
{
	public static final class Spy
	{
		final Map<String, byte[][]> done = new HashMap<String, byte[][]>();
		ByteArrayOutputStream data;
		String name;
		int parts;

		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public void onPacket(FMLNetworkEvent.ClientCustomPacketEvent event) throws Exception
		{
			// A duplicate has its own read index, so the receiver still reads the payload from the
			// start.
			ByteBuf buf = event.packet.payload().duplicate();
			byte kind = buf.readByte();
			buf.readInt();
			if (kind == HeapAnalysisTask.START) {
				buf.readLong();
				name = HeapAnalysisTask.readString(buf);
				data = new ByteArrayOutputStream();
			} else if (kind == HeapAnalysisTask.DATA) {
				parts++;
				buf.readBytes(data, buf.readableBytes());
			} else if (kind == HeapAnalysisTask.END) {
				File file = new File(name);
				// Keeps the bytes that crossed the channel, then the server's file as it stands at
				// the end.
				done.put(name, new byte[][] { data.toByteArray(), Files.readAllBytes(file.toPath()) });
				// Whatever is there afterwards, the receiver wrote.
				assertTrue(file.delete());
			}
		}
	}

	@Test
	public void playerDownloadsExportAndHeapDump() throws Exception
	{
		Field field = HeapAnalysisTask.class.getDeclaredField("channel");
		field.setAccessible(true);
		// The channel the mod opens in this launch, not one left by an earlier launch in this JVM.
		field.set(null, null);
		GameHarness game = new GameHarness("client");
		long end = System.currentTimeMillis() + 30000;
		// Waits up to 30 s for the mod to open its channel in this launch.
		while (field.get(null) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Spy spy = new Spy();
		try {
			((FMLEventChannel) field.get(null)).register(spy);
			game.type("sampler export dl5export --download");
			game.await("[CHAT] Downloaded dl5export.nps to ", 30);
			int exportParts = spy.parts;
			game.type("sampler heapdump dl5heap --compress --download");
			game.await("[CHAT] Downloaded dl5heap.hprof.gz to ", 90);
			// The heap dump crosses in more than one data part.
			assertTrue(spy.parts - exportParts > 1);
			for (String name : new String[] { "dl5export.nps", "dl5heap.hprof.gz" }) {
				byte[][] seen = spy.done.get(name);
				assertTrue(name, seen[0].length > 0);
				// What crossed must equal both the server's file and the file the receiver wrote.
				assertArrayEquals(name, seen[1], seen[0]);
				assertArrayEquals(name, seen[0], Files.readAllBytes(new File(name).toPath()));
			}
		} finally {
			game.stop();
			new File("dl5export.nps").delete();
			new File("dl5heap.hprof.gz").delete();
		}
	}

	@Test
	public void consoleCannotDownload() throws Exception
	{
		// Deleted first, so a failed delete at the end shows that nothing was written.
		String[] names = { "dl5console.nps", "dl5console.hprof", "dl5console.hprof.gz" };
		for (String name : names)
			new File(name).delete();
		GameHarness game = new GameHarness("server");
		try {
			game.type("sampler export dl5console --download");
			game.await("The download feature is unavailable.", 30);
			game.type("sampler heapdump dl5console --compress --download");
			game.await("download is unavailable", 30);
		} finally {
			game.stop();
		}
		for (String name : names)
			assertFalse(name, new File(name).delete());
	}
}
