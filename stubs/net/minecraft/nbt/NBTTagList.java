// Stand-in for Minecraft 1.7.10's NBTTagList, written for this project; not the real game.
// It wraps an adventure-nbt list.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

public class NBTTagList {
	private final ListBinaryTag list;

	public NBTTagList(ListBinaryTag list) {
		this.list = list;
	}

	/** The number of elements. */
	public int func_74745_c() {
		return list.size();
	}

	/** The compound at the index, or an empty one. */
	public NBTTagCompound func_150305_b(int index) {
		BinaryTag value = index >= 0 && index < list.size() ? list.get(index) : null;
		return new NBTTagCompound(value instanceof CompoundBinaryTag ? (CompoundBinaryTag) value : CompoundBinaryTag.empty());
	}

	/** The double at the index, or 0. */
	public double func_150309_d(int index) {
		BinaryTag value = index >= 0 && index < list.size() ? list.get(index) : null;
		return value instanceof DoubleBinaryTag ? ((DoubleBinaryTag) value).value() : 0.0D;
	}

	@Override
	public String toString() {
		return list.toString();
	}
}
