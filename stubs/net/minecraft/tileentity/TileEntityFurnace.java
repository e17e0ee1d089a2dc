// Stand-in for Minecraft 1.7.10's TileEntityFurnace, written for this project; not the real game.
package net.minecraft.tileentity;

public class TileEntityFurnace extends TileEntity {
}
