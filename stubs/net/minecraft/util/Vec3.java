// Stand-in for Minecraft 1.7.10's Vec3, written for this project; not the real game.
package net.minecraft.util;

public class Vec3 {
	public final double x;
	public final double y;
	public final double z;

	private Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** A new vector. */
	public static Vec3 func_72443_a(double x, double y, double z) {
		return new Vec3(x, y, z);
	}

	/** This vector plus the given offsets, as a new vector. */
	public Vec3 func_72441_c(double dx, double dy, double dz) {
		return new Vec3(x + dx, y + dy, z + dz);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
