// Stand-in for Minecraft 1.7.10's NBTTagCompound, written for this project; not the real game.
// It wraps an adventure-nbt compound; missing or mistyped keys read as the game's defaults.
package net.minecraft.nbt;

import java.util.Set;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

/**
 * Read-only: there are no setters and the wrapped adventure-nbt compound is immutable, whereas the
 * game's compound can be changed in place.
 */
public class NBTTagCompound {
	/** Type ids 1 (byte) to 6 (double) are numbers; 99 in hasKey stands for any of them. */
	private static final int ANY_NUMBER = 99;

	private final CompoundBinaryTag tag;

	public NBTTagCompound(CompoundBinaryTag tag) {
		this.tag = tag;
	}

	/** True when the key holds a tag of the type id (99: any number). */
	public boolean func_150297_b(String key, int type) {
		BinaryTag value = tag.get(key);
		if (value == null) return false;
		int id = value.type().id();
		return id == type || (type == ANY_NUMBER && id >= 1 && id <= 6);
	}

	/** The compound under the key, or an empty one. */
	public NBTTagCompound func_74775_l(String key) {
		BinaryTag value = tag.get(key);
		return new NBTTagCompound(value instanceof CompoundBinaryTag ? (CompoundBinaryTag) value : CompoundBinaryTag.empty());
	}

	/** The number under the key as an int, or 0. */
	public int func_74762_e(String key) {
		BinaryTag value = tag.get(key);
		return value instanceof NumberBinaryTag ? ((NumberBinaryTag) value).intValue() : 0;
	}

	/** The number under the key as a double, or 0. */
	public double func_74769_h(String key) {
		BinaryTag value = tag.get(key);
		return value instanceof NumberBinaryTag ? ((NumberBinaryTag) value).doubleValue() : 0;
	}

	/** The number under the key as a byte, or 0. */
	public byte func_74771_c(String key) {
		BinaryTag value = tag.get(key);
		return value instanceof NumberBinaryTag ? ((NumberBinaryTag) value).byteValue() : 0;
	}

	/** The list under the key when it is empty or holds the element type id, else an empty list. */
	public NBTTagList func_150295_c(String key, int elementType) {
		BinaryTag value = tag.get(key);
		// Read-only: there is no way to append, unlike the game's list.
		if (!(value instanceof ListBinaryTag)) return new NBTTagList(ListBinaryTag.empty());
		ListBinaryTag list = (ListBinaryTag) value;
		if (list.size() > 0 && list.elementType().id() != elementType) return new NBTTagList(ListBinaryTag.empty());
		return new NBTTagList(list);
	}

	/** The string under the key, or "". */
	public String func_74779_i(String key) {
		BinaryTag value = tag.get(key);
		return value instanceof StringBinaryTag ? ((StringBinaryTag) value).value() : "";
	}

	/** The byte array under the key, or an empty one. */
	public byte[] func_74770_j(String key) {
		BinaryTag value = tag.get(key);
		return value instanceof ByteArrayBinaryTag ? ((ByteArrayBinaryTag) value).value() : new byte[0];
	}

	/** The keys. */
	public Set func_150296_c() {
		return tag.keySet();
	}

	@Override
	public String toString() {
		return tag.toString();
	}
}
