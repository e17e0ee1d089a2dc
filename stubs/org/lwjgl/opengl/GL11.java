// Stand-in for LWJGL's GL11 (as used by Minecraft 1.7.10), written for this project; not the real LWJGL.
// There is no display: calls only keep the state they set, and glGetString names this stand-in.
package org.lwjgl.opengl;

import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

public final class GL11 {
	public static final int GL_CURRENT_COLOR = 2816;
	public static final int GL_TEXTURE_2D = 3553;
	public static final int GL_VENDOR = 7936;
	public static final int GL_RENDERER = 7937;
	public static final int GL_VERSION = 7938;

	private static final Set<Integer> enabled = new HashSet<Integer>();
	private static final float[] color = {1, 1, 1, 1};

	static {
		enabled.add(GL_TEXTURE_2D);
	}

	private GL11() {
	}

	/** GL_VENDOR, GL_RENDERER or GL_VERSION; null for any other name. */
	public static String glGetString(int name) {
		switch (name) {
		case GL_VENDOR:
			return "Stand-in GL vendor";
		case GL_RENDERER:
			return "Stand-in GL renderer (no display)";
		case GL_VERSION:
			return "2.1.0 stand-in";
		default:
			return null;
		}
	}

	public static synchronized void glColor4f(float red, float green, float blue, float alpha) {
		color[0] = red;
		color[1] = green;
		color[2] = blue;
		color[3] = alpha;
	}

	public static synchronized void glEnable(int cap) {
		enabled.add(cap);
	}

	public static synchronized void glDisable(int cap) {
		enabled.remove(cap);
	}

	public static synchronized boolean glIsEnabled(int cap) {
		return enabled.contains(cap);
	}

	/** GL_CURRENT_COLOR: the four components last set by glColor4f. */
	public static synchronized void glGetFloat(int name, FloatBuffer params) {
		// Other names throw here; real GL11 accepts them.
		if (name != GL_CURRENT_COLOR) throw new IllegalArgumentException("Unsupported parameter name " + name);
		params.put(color, 0, 4);
	}
}
