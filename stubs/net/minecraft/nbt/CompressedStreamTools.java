// Stand-in for Minecraft 1.7.10's CompressedStreamTools, written for this project; not the real game.
// NBT is read by adventure-nbt.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import net.kyori.adventure.nbt.BinaryTagIO;

public class CompressedStreamTools {
	/** Reads one named root compound tag from an uncompressed stream. */
	public static NBTTagCompound func_74794_a(DataInputStream in) throws IOException {
		return new NBTTagCompound(BinaryTagIO.unlimitedReader().read((DataInput) in));
	}
}
