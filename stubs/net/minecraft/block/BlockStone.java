// Stand-in for Minecraft 1.7.10's BlockStone, written for this project; not the real game.
package net.minecraft.block;

public class BlockStone extends Block {
}
