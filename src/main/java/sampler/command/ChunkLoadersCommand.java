/*
 * Reports, per mod, how many persistent chunks Forge keeps loaded and how many chunk-loading
 * tickets it holds, for one dimension or for every world the proxy returns. Chunk counts come from
 * ForgeChunkManager.getPersistentChunksFor, while ticket counts come from Forge's tickets map,
 * read by reflection and keyed by world, then by mod id. Mods with tickets but no persistent
 * chunks still get a line showing 0 chunks. Lines are sorted by descending chunk count and
 * followed by an overall total.
 */
package sampler.command;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.command.ICommandSender;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;
import net.minecraftforge.common.ForgeChunkManager;

import sampler.SamplerMod;
import sampler.util.Reflection;

/**
 * lists chunk loaders for a specific world or all worlds
 */
public final class ChunkLoadersCommand extends AbstractCommand
{
    @Override
    public final
    String getCommandName()
    {
        return "chunkloaders";
    }

    @Override
    public final
    boolean isEnabledByDefault()
    {
        return false;
    }

    @Override
    public final
    String getUsage()
    {
        return "[<dim-id>]";
    }

    @Override
    public final
    boolean checkArgs(List<String> args)
    {
        // Zero arguments means all worlds and one argument is a dimension id; two or more are
        // rejected.
        if (args.size() <= 1)
        {
            return true;
        }

        return false;
    }

    @Override
    public final
    void processCommand(CommandInvocation invo, ICommandSender sender, List<String> args)
    {
        List<World> worlds;

        if (args.size() == 0)
        {
            worlds = SamplerMod.proxy.getWorlds();
        }
        else
        {
            World world = SamplerMod.proxy.getWorld(parseInt(args.get(0)));
            if (world == null)
            {
                sendMessage(sender, "The specified dimension id " + args.get(0) + " is unavailable.");
                return;
            }

            worlds = Arrays.asList(world);
        }

        // The unchecked cast assumes the reflected field holds a map from world to a multimap of
        // mod id to tickets.
        Map<World, Multimap<String, ForgeChunkManager.Ticket>> ticketsByWorld = (Map<World, Multimap<String, ForgeChunkManager.Ticket>>) Reflection.getFieldValue(ForgeChunkManager.class, "tickets", null);

        //count persistent chunks and tickets per mod
        Map<String, Integer> chunkCounts = new HashMap<String, Integer>();
        // Holds the mods already counted for the current chunk and is cleared after each chunk, so
        // a mod with several tickets on one chunk adds only 1.
        Set<String> currentChunkMods = new HashSet<String>();

        int totalLoadedChunks = 0;

        for (World world: worlds)
        {
            Multimap<ChunkCoordIntPair, ForgeChunkManager.Ticket> persistentChunks = ForgeChunkManager.getPersistentChunksFor(world);
            for (ChunkCoordIntPair pos: persistentChunks.keySet())
            {
                for (ForgeChunkManager.Ticket ticket: persistentChunks.get(pos))
                {
                    String modId = ticket.getModId();
                    // For example, a chunk held by tickets from mods A, A and B adds 1 to A and 1
                    // to B.
                    if (currentChunkMods.add(modId))
                    {
                        //count each chunk at most once per mod
                        Integer prevCount = chunkCounts.get(modId);
                        if(prevCount == null)
                            prevCount = 0;
                        chunkCounts.put(modId, prevCount + 1);
                    }
                }

                // Each persistent chunk counts once in the total, however many tickets or mods
                // hold it.
                totalLoadedChunks++;
                currentChunkMods.clear();
            }

            // A world may have no entry in the map, so null is checked and that world adds no
            // zero-chunk mods.
            Multimap<String, ForgeChunkManager.Ticket> tickets = ticketsByWorld.get(world);
            if (tickets != null)
            {
                for (String modId: tickets.keySet())
                    if (!chunkCounts.containsKey(modId))
                        //mods holding tickets without persistent chunks
                        chunkCounts.put(modId, 0);
            }
        }

        //list mods in sorted order
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(chunkCounts.entrySet());
        // Sorting is by descending chunk count, and the order of ties follows HashMap iteration,
        // so it is not fixed.
        Collections.sort(entries, new EntryCountComparator());

        int totalTickets = 0;
        for (Map.Entry<String, Integer> e: entries)
        {
            int modTickets = 0;

            // A world with no ticket entry holds no tickets, as above.
            for (World world: worlds)
            {
                Multimap<String, ForgeChunkManager.Ticket> tickets = ticketsByWorld.get(world);
                if (tickets != null)
                    modTickets += tickets.get(e.getKey()).size();
            }

            // The total covers only the listed mods, and every mod holding a ticket in these
            // worlds was added to chunkCounts above.
            totalTickets += modTickets;

            // The shown limit is getMaxTicketLengthFor times the number of worlds queried, so a
            // limit of 200 across 3 worlds prints 600.
            sendMessage(sender, String.format(
                "%s: %d chunks, %d / %d tickets",
                e.getKey(),
                e.getValue(),
                modTickets,
                ForgeChunkManager.getMaxTicketLengthFor(e.getKey()) * worlds.size()
            ));
        }

        sendMessage(sender, "overall: " + totalLoadedChunks + " chunks, " + totalTickets + " tickets");
    }
}
