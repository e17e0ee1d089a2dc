// Stand-in for Minecraft 1.7.10's TileEntityChest, written for this project; not the real game.
package net.minecraft.tileentity;

public class TileEntityChest extends TileEntity {
}
