package sampler.command;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

/**
 * Writes a region file as the game saves it: 1024 location entries (sector offset << 8 | sector
 * count, slot x + z * 32), 1024 timestamps, then each chunk in 4096-byte sectors as int length,
 * compression byte and payload.
 */
final class RegionFiles
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final DataOutputStream data = new DataOutputStream(out);

	RegionFiles() throws IOException
	{
		// Header space: 1024 location entries and 1024 timestamps of 4 bytes each, so the first
		// chunk starts at sector 2.
		data.write(new byte[8192]);
	}

	/** Adds a chunk at the slot, its NBT zlib-compressed under the compression id (2 is zlib). */
	RegionFiles chunk(int slot, int compression, CompoundBinaryTag level) throws IOException
	{
		ByteArrayOutputStream nbt = new ByteArrayOutputStream();
		DataOutputStream zip = new DataOutputStream(new DeflaterOutputStream(nbt));
		BinaryTagIO.writer().write(CompoundBinaryTag.builder().put("Level", level).build(), (java.io.DataOutput) zip);
		zip.close();
		// The header and every chunk end on a 4096-byte boundary, so this division is exact.
		int sector = out.size() / 4096;
		// The length counts the compression byte as well as the payload.
		data.writeInt(nbt.size() + 1);
		data.writeByte(compression);
		nbt.writeTo(data);
		// Pads to the next sector boundary: a buffer of 8200 bytes gets 4088 zero bytes and
		// reaches 12288.
		data.write(new byte[-out.size() & 4095]);
		byte[] bytes = out.toByteArray();
		// A one-sector chunk that starts in sector 2 gives 0x201.
		int entry = sector << 8 | (out.size() / 4096 - sector);
		for (int i = 0; i < 4; i++)
			bytes[slot * 4 + i] = (byte) (entry >>> 24 - 8 * i);
		// The buffer cannot be patched in place, so the edited header is written back whole, and
		// data still appends to out.
		out.reset();
		out.write(bytes);
		return this;
	}

	void write(File file) throws IOException
	{
		file.getParentFile().mkdirs();
		FileOutputStream f = new FileOutputStream(file);
		out.writeTo(f);
		f.close();
	}

	static CompoundBinaryTag level(int xPos, int zPos, BinaryTag sections, BinaryTag entities, BinaryTag tiles)
	{
		return CompoundBinaryTag.builder().putInt("xPos", xPos).putInt("zPos", zPos).put("Sections", sections)
			.put("Entities", entities).put("TileEntities", tiles).build();
	}

	static ListBinaryTag list(BinaryTag... tags)
	{
		return ListBinaryTag.from(Arrays.asList(tags));
	}

	/** A section whose first blocks get the given ids (low byte in Blocks, high nibble in Add) and metadata. */
	static CompoundBinaryTag section(int y, boolean withAdd, int[] ids, int[] metas)
	{
		byte[] blocks = new byte[4096], add = new byte[2048], meta = new byte[2048];
		for (int i = 0; i < ids.length; i++) {
			blocks[i] = (byte) ids[i];
			// Even indices take the low nibble and odd ones the high nibble: id 310 at index 2
			// stores 54 in Blocks and 1 in add[1].
			add[i / 2] |= (ids[i] >> 8) << 4 * (i & 1);
			meta[i / 2] |= metas[i] << 4 * (i & 1);
		}
		CompoundBinaryTag.Builder s = CompoundBinaryTag.builder().putByte("Y", (byte) y).putByteArray("Blocks", blocks).putByteArray("Data", meta);
		return (withAdd ? s.putByteArray("Add", add) : s).build();
	}

	static CompoundBinaryTag entity(String id, double x, double y, double z)
	{
		return CompoundBinaryTag.builder().putString("id", id)
			.put("Pos", list(DoubleBinaryTag.doubleBinaryTag(x), DoubleBinaryTag.doubleBinaryTag(y), DoubleBinaryTag.doubleBinaryTag(z))).build();
	}

	static CompoundBinaryTag tile(String id, int x, int y, int z, String name)
	{
		return CompoundBinaryTag.builder().putString("id", id).putInt("x", x).putInt("y", y).putInt("z", z).putString("CustomName", name).build();
	}
}
