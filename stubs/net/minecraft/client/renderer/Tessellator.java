// Stand-in for Minecraft 1.7.10's Tessellator, written for this project; not the real game.
// Nothing is drawn: draw keeps the vertices (with their colours) of the last draw for a test to read.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tessellator {
	public static final Tessellator field_78398_a = new Tessellator();

	/** One vertex and the colour it was given. */
	public static final class Vertex {
		public final double x;
		public final double y;
		public final double z;
		public final int r;
		public final int g;
		public final int b;
		public final int a;

		Vertex(double x, double y, double z, int r, int g, int b, int a) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}

		@Override
		public String toString() {
			return "(" + x + ", " + y + ", " + z + " rgba " + r + "," + g + "," + b + "," + a + ")";
		}
	}

	private final List<Vertex> vertices = new ArrayList<Vertex>();
	private boolean drawing;
	private int r = 255, g = 255, b = 255, a = 255;
	private volatile List<Vertex> lastDraw = Collections.emptyList();
	private volatile int drawCount;

	/** Starts a batch of quads. */
	public void func_78382_b() {
		if (drawing) throw new IllegalStateException("Already tesselating!");
		drawing = true;
		vertices.clear();
		// Colour resets to white; the game's Tessellator uses none until one is set.
		r = g = b = a = 255;
	}

	/** Sets the colour of the following vertices (each component clamped to 0..255). */
	public void func_78370_a(int red, int green, int blue, int alpha) {
		r = clamp(red);
		g = clamp(green);
		b = clamp(blue);
		a = clamp(alpha);
	}

	/** Adds a vertex. */
	public void func_78377_a(double x, double y, double z) {
		vertices.add(new Vertex(x, y, z, r, g, b, a));
	}

	/** Ends the batch; returns the number of vertices drawn. */
	public int func_78381_a() {
		if (!drawing) throw new IllegalStateException("Not tesselating!");
		drawing = false;
		lastDraw = Collections.unmodifiableList(new ArrayList<Vertex>(vertices));
		drawCount++;
		vertices.clear();
		// The game returns bytes used.
		return lastDraw.size();
	}

	/** The vertices of the last draw, four per quad. */
	public List<Vertex> getLastDraw() {
		return lastDraw;
	}

	/** How many draws have ended so far. */
	public int getDrawCount() {
		return drawCount;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
