// Stand-in for Forge's EntityJoinWorldEvent (Minecraft 1.7.10), written for this project; not the real Forge.
// Posted on the Forge bus by World.spawnEntityInWorld; canceling it keeps the entity out.
package net.minecraftforge.event.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

import cpw.mods.fml.common.eventhandler.Event;

public class EntityJoinWorldEvent extends Event {
	public final Entity entity;
	public final World world;

	public EntityJoinWorldEvent(Entity entity, World world) {
		this.entity = entity;
		this.world = world;
	}
}
