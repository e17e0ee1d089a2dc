package sampler.command;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.block.Block;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.DimensionManager;

import sampler.dump.ByteFormat;

/**
 * searches the saved region files of every dimension for blocks, entities or tile entities of a
 * class
 */
public final class RegionScanCommand extends AbstractCommand
{
    /**
     * The save folder of a dimension other than the overworld, e.g. "DIM-1"; group 1 is its id.
     */
    private static final Pattern DIMENSION_FOLDER_PATTERN = Pattern.compile("^DIM(-?\\d+)$");

    @Override
    public final
    String getCommandName()
    {
        return "regionscan";
    }

    @Override
    public final
    String getUsage()
    {
        return "<class> [<meta>] [--nbt=<filter>] [--count] [--perchunk]";
    }

    @Override
    public final
    boolean checkArgs(List<String> args)
    {
        // A class and an optional metadata. E.g. "Pig --count" passes and "Pig 1 2" doesn't.
        return checkArgCount(args, 1, 2, "nbt", "count", "perchunk");
    }

    @Override
    public final
    void processCommand(CommandInvocation invo, ICommandSender sender, List<String> args)
    {
        // Options are removed first, so get(0) and get(1) below are the plain arguments in order;
        // checkArgs made sure there is at least one.
        Map<String, String> options = AbstractCommand.parseOptions(args, true);

        Class<?> targetClass = findTargetClass(args.get(0));
        if (targetClass == null)
        {
            sendMessage(sender, "The class " + args.get(0) + " is not a block, entity or tile entity class.");
            return;
        }

        // Integer.MIN_VALUE lets every metadata value match.
        int metadata = args.size() >= 2 ? parseInt(args.get(1)) : Integer.MIN_VALUE;
        // A bare --nbt maps to null, and a blank --nbt= is turned into null here, so both mean no
        // filter.
        String nbtFilter = options.get("nbt");
        if (nbtFilter != null && nbtFilter.trim().isEmpty())
        {
            nbtFilter = null;
        }
        // --count and --perchunk take no value; their presence is enough.
        boolean countOnly = options.containsKey("count");
        // A map is made only with --perchunk; otherwise null is passed to the scanners.
        ConcurrentMap<ChunkKey, AtomicInteger> chunkCounts = options.containsKey("perchunk")
                                                             ? new ConcurrentHashMap<ChunkKey, AtomicInteger>()
                                                             : null;

        // Checked before any thread starts, so no scan runs without a save.
        File saveRoot = DimensionManager.getCurrentSaveRootDirectory();
        if (saveRoot == null)
        {
            sendMessage(sender, "No world save is loaded.");
            return;
        }

        Map<Integer, File> regionDirs = findRegionDirectories(saveRoot);
        if (regionDirs.isEmpty())
        {
            sendMessage(sender, "No region folder was found in " + saveRoot + '.');
            return;
        }

        // Shared by all scanners: the last one to finish reports the totals.
        AtomicLong matchCount = new AtomicLong();
        AtomicInteger pendingScans = new AtomicInteger(regionDirs.size());

        for (Map.Entry<Integer, File> e: regionDirs.entrySet())
        {
            // The command returns while the scans run. Each thread is named after its dimension
            // id, e.g. "sampler region scan thread -1".
            ByteFormat.startDaemonThread(new RegionScanner(sender, countOnly, chunkCounts, matchCount, e.getValue(),
                                                           e.getKey(), targetClass, metadata, nbtFilter, pendingScans),
                                         "sampler region scan thread " + e.getKey());
        }
    }

    /**
     * The class of that name if it is a block, entity or tile entity class, else null. An entity
     * name such as "Pig" or a tile entity id such as "Chest" stands for its class.
     */
    private static Class<?> findTargetClass(String name)
    {
        List<Class<?>> candidates = new ArrayList<Class<?>>();

        try
        {
            // With initialize false, naming a class doesn't run its static setup.
            candidates.add(Class.forName(name, false, RegionScanCommand.class.getClassLoader()));
        }
        catch (ClassNotFoundException ex)
        {
            // Not a class name: the game's own names are tried below.
        }
        catch (LinkageError ex)
        {
            // Not a loadable class: the game's own names are tried below.
        }

        Object entityClass = EntityList.field_75625_b.get(name);
        // instanceof also turns an unknown name (null) into no candidate.
        if (entityClass instanceof Class)
        {
            candidates.add((Class<?>) entityClass);
        }
        Class<?> tileEntityClass = ScanFilters.tileEntityClasses.get(name);
        if (tileEntityClass != null)
        {
            candidates.add(tileEntityClass);
        }

        // A Java class name is tried before entity and tile entity names; the first block, entity
        // or tile entity class wins.
        for (Class<?> candidate: candidates)
        {
            if (Block.class.isAssignableFrom(candidate) || Entity.class.isAssignableFrom(candidate)
                || TileEntity.class.isAssignableFrom(candidate))
            {
                return candidate;
            }
        }

        return null;
    }

    /**
     * The region folders of the save by dimension id: "region" for the overworld (0) and
     * "DIM&lt;id&gt;/region" for the others.
     */
    private static Map<Integer, File> findRegionDirectories(File saveRoot)
    {
        // TreeMap keeps the ids sorted, so threads start in order, e.g. -1, 0, 1.
        Map<Integer, File> regionDirs = new TreeMap<Integer, File>();

        File overworld = new File(saveRoot, "region");
        if (overworld.isDirectory())
        {
            regionDirs.put(0, overworld);
        }

        // listFiles gives null when saveRoot can't be listed.
        File[] children = saveRoot.listFiles();
        if (children != null)
        {
            for (File child: children)
            {
                Matcher m = DIMENSION_FOLDER_PATTERN.matcher(child.getName());
                File regionDir = new File(child, "region");

                // matches() comes first in the condition, so the disk is only asked about folders
                // named like a dimension.
                if (m.matches() && regionDir.isDirectory())
                {
                    try
                    {
                        // The sign is part of group 1, so "DIM-1" gives -1.
                        regionDirs.put(Integer.valueOf(m.group(1)), regionDir);
                    }
                    catch (NumberFormatException ex)
                    {
                        // An id beyond the int range is no dimension of this game.
                    }
                }
            }
        }

        return regionDirs;
    }
}
