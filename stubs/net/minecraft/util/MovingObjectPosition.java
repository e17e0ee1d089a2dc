// Stand-in for Minecraft 1.7.10's MovingObjectPosition (a ray hit on a block), written for this
// project; not the real game.
package net.minecraft.util;

public class MovingObjectPosition {
	public final int blockX;
	public final int blockY;
	public final int blockZ;
	public final Vec3 hitVec;

	public MovingObjectPosition(int blockX, int blockY, int blockZ, Vec3 hitVec) {
		this.blockX = blockX;
		this.blockY = blockY;
		this.blockZ = blockZ;
		this.hitVec = hitVec;
	}

	@Override
	public String toString() {
		return "hit block " + blockX + " " + blockY + " " + blockZ + " at " + hitVec;
	}
}
