// Stand-in for Minecraft 1.7.10's BlockAir, written for this project; not the real game.
package net.minecraft.block;

public class BlockAir extends Block {
}
