// Stand-in for Minecraft 1.7.10's BlockChest, written for this project; not the real game.
package net.minecraft.block;

public class BlockChest extends Block {
}
