// Stand-in for Minecraft 1.7.10's ItemBlock (the item form of a block), written for this project; not the real game.
package net.minecraft.item;

import net.minecraft.block.Block;

public class ItemBlock extends Item {
	private final Block block;

	public ItemBlock(Block block) {
		this.block = block;
	}

	@Override
	public String toString() {
		return "ItemBlock(" + block.getClass().getSimpleName() + ")";
	}
}
