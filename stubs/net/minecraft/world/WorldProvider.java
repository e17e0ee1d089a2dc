// Stand-in for Minecraft 1.7.10's WorldProvider, written for this project; not the real game.
package net.minecraft.world;

public class WorldProvider {
	/** The dimension id. */
	public int field_76574_g;
	private final String name;

	public WorldProvider(int dimension, String name) {
		this.field_76574_g = dimension;
		this.name = name;
	}

	/** The dimension's name. */
	public String func_80007_l() {
		return name;
	}

	/** Host: the name the game gives to dimensions 0, -1 and 1. */
	public static WorldProvider forDimension(int dimension) {
		switch (dimension) {
		case 0:
			return new WorldProvider(0, "Overworld");
		case -1:
			return new WorldProvider(-1, "Nether");
		case 1:
			return new WorldProvider(1, "The End");
		default:
			return new WorldProvider(dimension, "DIM" + dimension);
		}
	}
}
