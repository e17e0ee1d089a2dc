// Stand-in for FML's server-started event (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common.event;

public class FMLServerStartedEvent {
}
