// Stand-in for Forge's ForgeVersion (Minecraft 1.7.10), written for this project; not the real Forge.
package net.minecraftforge.common;

public class ForgeVersion {
	public static final int majorVersion = 10;
	public static final int minorVersion = 13;
	public static final int revisionVersion = 4;
	public static final int buildVersion = 1614;

	public static String getVersion() {
		return majorVersion + "." + minorVersion + "." + revisionVersion + "." + buildVersion;
	}
}
