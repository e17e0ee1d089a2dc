// Stand-in for FML's GameData (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
// Blocks: 0 air, 1 stone, 54 chest; items: the item forms of stone and chest, and a stick. Every id
// in use is set in the main instance's availability map.
package cpw.mods.fml.common.registry;

import java.util.BitSet;

import net.minecraft.block.Block;
import net.minecraft.block.BlockAir;
import net.minecraft.block.BlockChest;
import net.minecraft.block.BlockStone;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;

/**
 * Unlike the real registries, which hold every vanilla block and item, these hold only the six
 * entries from the static block, so any other id gives null from func_148754_a.
 */
public class GameData {
	private static final int MIN_BLOCK_ID = 0;
	private static final int MAX_BLOCK_ID = 4095;
	private static final int MIN_ITEM_ID = 4096;
	private static final int MAX_ITEM_ID = 31999;

	private static final GameData mainData = new GameData();

	private final FMLControlledNamespacedRegistry<Block> iBlockRegistry = new FMLControlledNamespacedRegistry<Block>();
	private final FMLControlledNamespacedRegistry<Item> iItemRegistry = new FMLControlledNamespacedRegistry<Item>();
	private final BitSet availabilityMap = new BitSet(MAX_ITEM_ID + 1);

	static {
		Block stone = new BlockStone();
		Block chest = new BlockChest();
		mainData.registerBlock(0, "minecraft:air", new BlockAir());
		mainData.registerBlock(1, "minecraft:stone", stone);
		mainData.registerBlock(54, "minecraft:chest", chest);
		mainData.registerItem(1, "minecraft:stone", new ItemBlock(stone));
		mainData.registerItem(54, "minecraft:chest", new ItemBlock(chest));
		mainData.registerItem(280, "minecraft:stick", new Item());
	}

	private static GameData getMain() {
		return mainData;
	}

	public static FMLControlledNamespacedRegistry<Block> getBlockRegistry() {
		return getMain().iBlockRegistry;
	}

	public static FMLControlledNamespacedRegistry<Item> getItemRegistry() {
		return getMain().iItemRegistry;
	}

	private void registerBlock(int id, String name, Block block) {
		if (id < MIN_BLOCK_ID || id > MAX_BLOCK_ID) throw new IllegalArgumentException("Block id out of range: " + id);
		iBlockRegistry.add(id, name, block);
		availabilityMap.set(id);
	}

	private void registerItem(int id, String name, Item item) {
		if (id < 0 || id > MAX_ITEM_ID) throw new IllegalArgumentException("Item id out of range: " + id);
		iItemRegistry.add(id, name, item);
		availabilityMap.set(id);
	}
}
