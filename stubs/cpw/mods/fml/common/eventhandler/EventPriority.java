// Stand-in for FML's event priorities (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common.eventhandler;

/**
 * Listeners run from HIGHEST to LOWEST.
 */
public enum EventPriority {
	HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
