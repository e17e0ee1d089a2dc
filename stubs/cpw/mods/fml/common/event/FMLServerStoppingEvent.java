// Stand-in for FML's server-stopping event (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common.event;

public class FMLServerStoppingEvent {
}
