// Stand-in for FML's player events (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common.gameevent;

import net.minecraft.entity.player.EntityPlayer;

import cpw.mods.fml.common.eventhandler.Event;

public class PlayerEvent extends Event {
	public final EntityPlayer player;

	public PlayerEvent(EntityPlayer player) {
		this.player = player;
	}

	/** Posted on the FML bus, on the server thread, once a player has logged in. */
	public static class PlayerLoggedInEvent extends PlayerEvent {
		public PlayerLoggedInEvent(EntityPlayer player) {
			super(player);
		}
	}
}
