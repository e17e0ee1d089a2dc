// Stand-in for Minecraft 1.7.10's EntityPlayer, written for this project; not the real game.
package net.minecraft.entity.player;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public abstract class EntityPlayer extends Entity implements ICommandSender {
	private final String name;

	public EntityPlayer(World world, String name) {
		super(world);
		this.name = name;
	}

	@Override
	public String func_70005_c_() {
		return name;
	}

	/** Eye height above the feet. On the client the position is already at eye level. */
	public float func_70047_e() {
		return getDefaultEyeHeight();
	}

	public float getDefaultEyeHeight() {
		return 1.62F;
	}
}
