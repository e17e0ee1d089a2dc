// Stand-in for FML's ModContainer (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common;

public interface ModContainer {
	String getModId();

	String getVersion();

	/** The mod object, or null for the loader's own containers. */
	Object getMod();
}
