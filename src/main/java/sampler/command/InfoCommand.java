/*
 * Chat command that prints a block of diagnostics: sampler and profiler state, MiteRen and Forge
 * versions, JVM, OS and OpenGL details, uptime, and how much of the block and item id space is in
 * use. Id usage comes from GameData internals read by reflection, namely the id limit constants
 * and the availabilityMap bit set of the main instance. The block and item counts come from the
 * registries instead.
 */
package sampler.command;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.registry.FMLControlledNamespacedRegistry;
import cpw.mods.fml.common.registry.GameData;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.BitSet;
import java.util.List;

import net.minecraft.command.ICommandSender;
import net.minecraftforge.common.ForgeVersion;

import sampler.SamplerMod;
import sampler.util.Reflection;

/**
 * Information printing handler.
 */
public final class InfoCommand extends AbstractCommand
{
    @Override
    public final String getCommandName() {
        return "info";
    }

    @Override
    public final boolean checkArgs(final List<String> args) {
        return args.isEmpty();
    }

    @Override
    public final void processCommand(final CommandInvocation invo, final ICommandSender sender, final List<String> args) {
        // acq shows whether the profiler is running, and state prints the profiler's raw state
        // value.
        sendMessage(sender, String.format("Sampler version: %s (acq %s, state %d)", "1.60", (SamplerMod.profiler.isRunning() ? "active" : "inactive"), SamplerMod.profiler.state.get()));
        // A null container means no mod is registered under the id MiteRen.
        final ModContainer fc = Loader.instance().getIndexedModList().get("MiteRen");
        sendMessage(sender, "MiteRen version: " + ((fc == null) ? "not installed" : fc.getVersion()));
        sendMessage(sender, "Forge version: " + ForgeVersion.getVersion());
        sendMessage(sender, "MC version: 1.7.10");
        sendMessage(sender, "Java: " + System.getProperty("java.vm.name", "unknown") + " " + System.getProperty("java.runtime.version", "unknown"));
        sendMessage(sender, "OS: " + System.getProperty("os.name", "unknown") + " " + System.getProperty("os.version", "unknown") + " " + System.getProperty("os.arch", "unknown"));
        final String[] glData = SamplerMod.proxy.getGlInfo();
        // OpenGL lines appear only when getGlInfo returns exactly three entries, which are read as
        // vendor, renderer and version.
        if (glData.length == 3) {
            sendMessage(sender, "OpenGL Vendor: " + glData[0]);
            sendMessage(sender, "OpenGL Renderer: " + glData[1]);
            sendMessage(sender, "OpenGL Version: " + glData[2]);
        }
        // Uptime is split by integer division: 93784 s gives minutes 1563, s 4, hours 26, m 3 and
        // days 1, printed as 1 days 02:03:04. The days part is left out when uptime is under one
        // day.
        final int seconds = (int)(ManagementFactory.getRuntimeMXBean().getUptime() / 1000L);
        final int minutes = seconds / 60;
        final int s = seconds - minutes * 60;
        final int hours = minutes / 60;
        final int m = minutes - hours * 60;
        final int days = hours / 24;
        sendMessage(sender, "MC uptime: " + String.format("%s%02d:%02d:%02d", (days > 0 ? (days + " days ") : ""), hours - days * 24, m, s));

        int blockCount = countRegistryEntries(GameData.getBlockRegistry());
        int itemCount = countRegistryEntries(GameData.getItemRegistry());

        // Same id range constants as in the GameData class, read reflectively.
        final int MIN_BLOCK_ID = Reflection.getStaticField(GameData.class, "MIN_BLOCK_ID");
        final int MAX_BLOCK_ID = Reflection.getStaticField(GameData.class, "MAX_BLOCK_ID");
        final int MIN_ITEM_ID = Reflection.getStaticField(GameData.class, "MIN_ITEM_ID");
        final int MAX_ITEM_ID = Reflection.getStaticField(GameData.class, "MAX_ITEM_ID");

        final Method getMain = Reflection.getMethod(GameData.class, "getMain");

        // Id slots in use, taken from the main GameData instance.
        final BitSet availabilityMap = (BitSet) Reflection.getFieldValue(GameData.class, "availabilityMap", Reflection.invoke(getMain));

        // Both ranges are inclusive, hence the +1.
        int blockRange = MAX_BLOCK_ID - MIN_BLOCK_ID + 1;
        int itemRange = MAX_ITEM_ID - MIN_ITEM_ID + 1;
        int totalBlocks = 0;
        int totalItems = 0;
        int usedSlots = 0;

        // Bits 0 through MAX_ITEM_ID are scanned, and a set bit adds to each range it falls in.
        // Where the block and item ranges overlap, one slot counts for both totals, while
        // usedSlots counts it once.
        for (int i = 0; i <= MAX_ITEM_ID; i++) {
            if (availabilityMap.get(i)) {
                if (i >= MIN_BLOCK_ID && i <= MAX_BLOCK_ID)
                    totalBlocks++;
                if (i >= MIN_ITEM_ID && i <= MAX_ITEM_ID)
                    totalItems++;
                usedSlots++;
            }
        }

        sendMessage(sender, "Block id range usage: " + totalBlocks + " / " + blockRange + " (" + blockCount + " blocks)");
        sendMessage(sender, "Item id range usage: " + totalItems + " / " + itemRange + " (" + itemCount + " items)");
        // The denominator is the number of slots the loop scanned, 0 through MAX_ITEM_ID.
        sendMessage(sender, "Id usage: " + usedSlots + " / " + (MAX_ITEM_ID+1));
    }

    /**
     * Counts a registry's entries as the size of the collection returned by its func_148742_b
     * method; the type bounds let the block and item registries share this one helper.
     */
    private static <I, M extends FMLControlledNamespacedRegistry<I>> int countRegistryEntries(M reg)
    {
        return reg.func_148742_b().size();
    }
}
