/*
 * Writes small region files under world/ once, starts one server for all tests, and checks the
 * lines the regionscan command prints; the files and their folders are deleted after the last
 * test. The dimension 0 file has chunks at slots 0, 1, 2 and 33, a second dimension 0 file is
 * empty, and DIM-1 has one chunk at slot 1023.
 */
package sampler.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sampler.command.RegionFiles.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sampler.GameHarness;

/**
 * sampler regionscan scans the region files of every dimension in ./world, the stand-in's save.
 */
public class RegionScanTest
{
	private static final String STONE = "net.minecraft.block.BlockStone:";
	/**
	 * FILES[0] is written first because RegionFiles.write creates the region folder, which the
	 * bare FileOutputStream for FILES[1] needs.
	 */
	private static final File[] FILES = { new File("world/region/r.0.0.mca"), new File("world/region/r.0.1.mca"),
		new File("world/DIM-1/region/r.-1.-1.mca") };
	private static GameHarness game;

	@BeforeClass
	public static void start() throws Exception
	{
		int[] stone = { 1 }, meta0 = { 0 };
		// Block index i lies at x = i, and section Y 1 starts at y 16. Section 0 has no Add array,
		// so its ids are the low bytes alone. In section 1 the Add nibble lifts 257 and 310 off
		// stone (1) and chest (54), so only the stone at x 0 and 3 remains.
		new RegionFiles()
			.chunk(0, 2, level(0, 0, list(section(0, false, new int[] { 1, 1, 54, 0, 1 }, new int[] { 0, 5, 0, 0, 3 }),
					section(1, true, new int[] { 1, 257, 310, 1 }, new int[] { 2, 0, 0, 0 })),
				list(entity("Pig", -0.5, 64, 3.2), entity("Item", 5, 64, 5), entity("Pig", 8.25, 70, 8.75)),
				list(tile("Chest", 2, 0, 0, "Box"), tile("Chest", 9, 1, 9, "Crate"), tile("Furnace", 10, 1, 10, "Oven"))))
			.chunk(1, 3, level(1, 0, list(section(0, false, stone, meta0)), list(), list()))
			.chunk(2, 2, level(2, 0, list(section(0, false, stone, meta0)), list(), list()))
			// slot 33 is chunk 1 / 1, but the chunk says 5 / 1
			.chunk(33, 2, level(5, 1, list(section(0, false, stone, meta0)), list(), list(tile("Chest", 80, 0, 16, "Box"))))
			.write(FILES[0]);
		new FileOutputStream(FILES[1]).close();
		new RegionFiles().chunk(1023, 2, level(-1, -1, list(section(0, false, stone, meta0)), list(entity("Pig", -20, 64, -20)), list()))
			.write(FILES[2]);
		game = new GameHarness("server");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		game.stop();
		for (File f: FILES)
			f.delete();
		// File.delete removes only empty folders, so each region folder goes before its parent.
		new File("world/DIM-1/region").delete();
		new File("world/DIM-1").delete();
		new File("world/region").delete();
	}

	/** Types the scan and returns what it answers, up to its total. */
	private static String scan(String args) throws Exception
	{
		// Searches only output typed after this point, not the answers of earlier scans.
		int from = game.output().length();
		game.type("sampler regionscan " + args);
		// Waits up to about 30 s; on timeout the partial output goes to the assertions.
		for (int i = 0; i < 1500 && !game.output().substring(from).contains("Found "); i++)
			Thread.sleep(20);
		return game.output().substring(from);
	}

	@Test
	public void scansEveryDimensionAndTheLastScannerPrintsTheTotal() throws Exception
	{
		String out = scan("Pig");
		assertTrue(out, out.contains("Scan of world finished.") && out.contains("Scan of DIM-1 finished."));
		assertTrue(out, out.contains("EntityPig at -20.00, 64.00, -20.00 in dimension -1"));
		assertTrue(out, out.contains("EntityPig at 8.25, 70.00, 8.75 in dimension 0"));
		assertTrue(out, out.endsWith("Found 3 matches." + System.lineSeparator()));
		assertEquals(out, out.indexOf("Found"), out.lastIndexOf("Found"));
	}

	@Test
	public void blocksReadMetadataAndAddNibblesAndSkipBadChunks() throws Exception
	{
		String out = scan("net.minecraft.block.BlockStone");
		for (String at: new String[] { "0 at 0, 0, 0 in dimension 0", "5 at 1, 0, 0", "3 at 4, 0, 0", "2 at 0, 16, 0",
			"0 at 3, 16, 0", "0 at -16, 0, -16 in dimension -1", "0 at 32, 0, 0" })
			assertTrue(at + " in " + out, out.contains(STONE + at));
		// The 7 matches leave out two chunks. Slot 1's compression id 3 doesn't fit its zlib
		// bytes, and slot 33's level position disagrees with its slot.
		assertTrue(out, out.contains("Found 7 matches."));
		assertTrue(scan("net.minecraft.block.BlockStone 5").contains("Found 1 match."));
		out = scan("net.minecraft.block.BlockChest");
		assertTrue(out, out.contains("BlockChest:0 at 2, 0, 0 in dimension 0") && out.contains("Found 1 match."));
	}

	@Test
	public void entitiesAndTileEntitiesByNbtPerChunkOrCount() throws Exception
	{
		String out = scan("Chest --nbt=CustomName=Box");
		assertTrue(out, out.contains("TileEntityChest at 2, 0, 0 in dimension 0") && out.contains("Found 1 match."));
		// x=9.0 matches the int tag 9, and every tile has a CustomName, so only the chest at 9, 1,
		// 9 qualifies.
		out = scan("net.minecraft.tileentity.TileEntity --nbt=x=9.0,CustomName");
		assertTrue(out, out.contains("TileEntityChest at 9, 1, 9") && out.contains("Found 1 match."));
		out = scan("net.minecraft.entity.Entity --perchunk");
		// Chunks come from entity positions: the pig at -0.5, 3.2 counts in chunk -1 / 0, and the
		// DIM-1 pig counts in -2 / -2.
		for (String chunk: new String[] { "Dim 0, chunk 0 / 0: 2", "Dim -1, chunk -2 / -2: 1", "Dim 0, chunk -1 / 0: 1", "Found 4" })
			assertTrue(chunk + " in " + out, out.contains(chunk));
		out = scan("Furnace --count");
		assertTrue(out, out.contains("Found 1 match.") && !out.contains(" at "));
		out = scan("Chest --nbt=CustomName=Oven");
		assertTrue(out, out.contains("Found 0 matches."));
	}
}
