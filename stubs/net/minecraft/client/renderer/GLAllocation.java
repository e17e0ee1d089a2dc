// Stand-in for Minecraft 1.7.10's GLAllocation, written for this project; not the real game.
// It keeps the display lists handed out: first list id -> count.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

public class GLAllocation {
	private static final Map<Integer, Integer> displayLists = new HashMap<Integer, Integer>();
	private static int nextList = 1;

	/** Reserves count consecutive display lists; returns the first id. */
	public static synchronized int generateDisplayLists(int count) {
		// Ids count up without OpenGL.
		int first = nextList;
		nextList += count;
		displayLists.put(first, count);
		return first;
	}
}
