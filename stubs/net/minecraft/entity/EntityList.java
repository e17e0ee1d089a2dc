// Stand-in for Minecraft 1.7.10's EntityList, written for this project; not the real game.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.passive.EntityPig;

public class EntityList {
	/** Entity id (as saved in NBT) -> entity class. */
	public static Map field_75625_b = new HashMap();

	static {
		field_75625_b.put("Pig", EntityPig.class);
		field_75625_b.put("Item", EntityItem.class);
	}
}
