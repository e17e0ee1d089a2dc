// Stand-in for Minecraft 1.7.10's Entity, written for this project; not the real game.
package net.minecraft.entity;

import net.minecraft.world.World;

public abstract class Entity {
	/** The world the entity is in. */
	public World field_70170_p;
	/** Position x, y, z. */
	public double field_70165_t;
	public double field_70163_u;
	public double field_70161_v;
	/** Yaw and pitch, in degrees. */
	public float field_70177_z;
	public float field_70125_A;

	public Entity(World world) {
		this.field_70170_p = world;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + field_70165_t + ", " + field_70163_u + ", " + field_70161_v + "]";
	}
}
