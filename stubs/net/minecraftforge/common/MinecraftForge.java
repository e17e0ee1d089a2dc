// Stand-in for Forge's MinecraftForge (Minecraft 1.7.10), written for this project; not the real Forge.
package net.minecraftforge.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public class MinecraftForge {
	/** The Forge bus: world, entity and render events. */
	public static final EventBus EVENT_BUS = new EventBus();
}
