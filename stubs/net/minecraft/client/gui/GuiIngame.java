// Stand-in for Minecraft 1.7.10's in-game GUI (with Forge's overlay events), written for this project;
// not the real game.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class GuiIngame {
	private final Minecraft mc;

	public GuiIngame(Minecraft mc) {
		this.mc = mc;
	}

	/** Each frame in a world: Pre(ALL), then Pre(DEBUG) while the debug screen is shown. */
	public void renderGameOverlay(float partialTicks) {
		// Unlike Forge's overlay, no Post events follow.
		if (MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(RenderGameOverlayEvent.ElementType.ALL))) return;
		if (mc.field_71474_y.field_74330_P)
			MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(RenderGameOverlayEvent.ElementType.DEBUG));
	}
}
