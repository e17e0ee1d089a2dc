package sampler.dump;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.IOException;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

import org.apache.commons.io.FilenameUtils;

public final class ByteFormat {

	public static File getOutputFile(String fileName, String ext) {
		// Directories and extension are dropped, so the file is relative to the working directory:
		// "logs/run.log" with "txt" gives "run.txt".
		fileName = FilenameUtils.getBaseName(fileName) + "." + ext;
		File f = new File(fileName);
		// Returns null for an existing directory or an unwritable file.
		if (!f.exists() || (!f.isDirectory() && f.canWrite())) return f;
		return null;
	}

	/**
	 * Create a new unique file in the given directory, appending a counter to the
	 * base name if a file with that name already exists.
	 * @param dir The directory in which to create the file.
	 * @param baseName The base name, to which a counter suffix and the extension are attached.
	 * @param extension The file extension.
	 * @return The file or null if it can't be created.
	 */
	public static File createUniqueFile(File dir, String baseName, String extension) {
		int count = 0;
		String suffix = "";
		// Tries baseName.ext, then baseName_0.ext up to baseName_998.ext, and returns null after
		// 1000 taken names.
		while(true) {
			File f = new File(dir, baseName + suffix + "." + extension);
			suffix = "_" + count;
			count++;
			if (f.exists()) {
				if (count < 1000) continue;
				return null;
			}
			try {
				// If another process creates the file first, this returns null rather than trying
				// the next name.
				if (!f.createNewFile()) return null;
				if (!f.canWrite()) return null;
				return f;
			}
			catch (IOException exc) {
				return null;
			}
		}
	}

	public static Side getSide() {
		return FMLCommonHandler.instance().getSide();
	}
	
	/**
	 * Get the side this JVM instance is currently running as.
	 */
	public static Side getLogicalSide() {
		FMLCommonHandler h = FMLCommonHandler.instance();
		// A dedicated server is always SERVER; otherwise the side depends on the calling thread.
		if (h.getSide() == Side.SERVER) {
			return Side.SERVER;
		}
		else {
			return h.getEffectiveSide();
		}
	}

	public static void startDaemonThread(Runnable r, String id) {
		Thread t = new Thread(new LoggingRunnable(r), id);
		// Daemon, so the thread never keeps the JVM running.
		t.setDaemon(true);
		t.start();
	}
	
	private static boolean deobfuscated = false; 
	private static boolean deobfuscatedChecked = false; 
	
	public static boolean isObfuscatedEnvironment() {
		// The blackboard value is read once and cached.
		if (!deobfuscatedChecked) {
			deobfuscatedChecked = true;
			deobfuscated = (Boolean) Launch.blackboard.get("fml.deobfuscatedEnvironment");
		}
		return !deobfuscated; 
	}
	
	public static String formatBytes(long bytes) {
		// Decimal units, truncated: 250,000,000 gives "250 MB", 150,000 gives "150 kB" and 99,999
		// gives "99999 B".
		if (bytes >= 100000000) {
			return (bytes / 1000000) + " MB";
		}
		else if (bytes >= 100000) {
			return (bytes / 1000) + " kB";
		}
		else {
			return bytes + " B";
		}
	}
	
	public static MovingObjectPosition rayTrace(EntityPlayer player) {
		final double maxDist = 8;
		
		World w = player.field_70170_p;
		double headOffs = player.func_70047_e();
		if (w.field_72995_K) headOffs -= player.getDefaultEyeHeight();
		
		Vec3 startPos = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u + headOffs, player.field_70161_v);
		double angleAroundY = Math.toRadians(player.field_70177_z);
		double pitch = Math.toRadians(player.field_70125_A);
		// Unit look vector from yaw and pitch: yaw 0 and pitch 0 give (0, 0, 1), and pitch 90
		// gives (0, -1, 0).
		double xz = -Math.cos(pitch);
		double y = -Math.sin(pitch);
		double x = Math.sin(angleAroundY) * xz;
		double z = -Math.cos(angleAroundY) * xz;
		Vec3 endPos = startPos.func_72441_c(x * maxDist, y * maxDist, z * maxDist);
		return w.func_147447_a(startPos, endPos, false, false, true);
	}

}
