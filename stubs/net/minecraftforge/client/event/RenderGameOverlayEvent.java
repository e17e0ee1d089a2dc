// Stand-in for Forge's overlay render event (Minecraft 1.7.10), written for this project; not the real Forge.
// The in-game GUI posts Pre(ALL) every frame and Pre(DEBUG) while the debug screen is shown.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event {
	public enum ElementType {
		/**
		 * Only two of Forge's many element types.
		 */
		ALL, DEBUG
	}

	public final ElementType type;

	public RenderGameOverlayEvent(ElementType type) {
		this.type = type;
	}

	public static class Pre extends RenderGameOverlayEvent {
		public Pre(ElementType type) {
			super(type);
		}
	}
}
