// Stand-in for Minecraft 1.7.10's ScaledResolution, written for this project; not the real game.
// The GUI scale is automatic: the largest factor that keeps at least 320x240 GUI units.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
	private final int scaledWidth;
	private final int scaledHeight;
	private final int scaleFactor;

	public ScaledResolution(Minecraft mc, int width, int height) {
		// The guiScale option is ignored, unlike the game.
		int factor = 1;
		while (width / (factor + 1) >= 320 && height / (factor + 1) >= 240) factor++;
		this.scaleFactor = factor;
		this.scaledWidth = (int) Math.ceil((double) width / factor);
		this.scaledHeight = (int) Math.ceil((double) height / factor);
	}

	/** The scale factor (screen pixels per GUI unit). */
	public int func_78325_e() {
		return scaleFactor;
	}

	/** The width in GUI units. */
	public int func_78326_a() {
		return scaledWidth;
	}

	/** The height in GUI units. */
	public int func_78328_b() {
		return scaledHeight;
	}
}
