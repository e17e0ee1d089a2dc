/*
 * Prints counts of chunks, tes, ticking tes and entities, either for every world with a grand
 * total or for one dimension followed by its most frequent classes. describeWorld builds each
 * world's line and adds its numbers into a shared four-slot totals array. describeEntities groups
 * a list by runtime class through ClassCounter and prints entries up to a limit. The whole
 * response is built as one string, then split and sent line by line.
 */
package sampler.command;

import java.util.List;

import net.minecraft.command.ICommandSender;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;

import sampler.SamplerMod;
import sampler.stats.ClassCountEntry;
import sampler.stats.ClassCounter;

/**
 * prints various world statistics
 */
public class CountsCommand extends AbstractCommand
{
    @Override
    public final
    String getCommandName()
    {
        return "counts";
    }

    @Override
    public final
    String getUsage()
    {
        return "[<dim-id>] [<limit>]";
    }

    @Override
    public final
    boolean checkArgs(List<String> args)
    {
        if (args.size() <= 2)
        {
            return true;
        }

        return false;
    }

    @Override
    public final
    void processCommand(CommandInvocation invo, ICommandSender sender, List<String> args)
    {

        String response;

        // With no arguments every world is described with limit 0, so no per-class breakdown
        // appears.
        if (args.isEmpty())
        {
            response = "";
            List<World> worlds = SamplerMod.proxy.getWorlds();
            // Slots are 0 chunks, 1 tes, 2 ticking tes and 3 entities, matching describeWorld and
            // the Total format.
            int[] totals = new int[4];

            for (World world : worlds)
                response += describeWorld(world, totals, 0) + '\n';

            response += String
            .format("Total: %d dimensions, %d chunks, %d tes, %d ticking tes, %d entities",
                    worlds.size(), totals[0], totals[1], totals[2], totals[3]);
        } else
        {

            World world = SamplerMod.proxy.getWorld(parseInt(args.get(0)));

            // By default six classes are listed per list, and a limit of 0 or less suppresses the
            // breakdown.
            int limit = 6;
            if(args.size() >= 2)
                limit = parseInt(args.get(1));

            // The limit is parsed before this check, so an unavailable dimension is reported only
            // once both arguments have been parsed.
            if (world == null)
            {
                sendMessage(sender, "The specified dimension id "+args.get(0)+" is unavailable.");
                return;
            }

            // The totals array is thrown away, since only this world's line is printed.
            response = describeWorld(world, new int[4], limit);
        }

        String[] lines = response.split("\\n");
        for (int i = 0; i<lines.length; ++i)
            sendMessage(sender, lines[i]);
    }

    private static String describeWorld(World world, int[] totals, int limit)
    {
        String ret = "";
        int tes = 0;

        try
        {
            List<Chunk> chunks = SamplerMod.proxy.getLoadedChunks(world);
            // A null chunk list leaves tes at 0 instead of failing.
            if (chunks != null)
                for (Chunk chunk: chunks)
                    tes += chunk.field_150816_i.size();
        }
        catch (NoSuchFieldError ex)
        {
            //the chunk field may be missing at runtime
            SamplerMod.logger.warn("Can't retrieve chunks.", ex);
        }

        ret += String.format("%s (%d): %d chunks, %d tes, %d ticking tes, %d entities",
                             world.field_73011_w.func_80007_l(),
                             world.field_73011_w.field_76574_g,
                             world.func_72863_F().func_73152_e(),
                             tes,
                             world.field_147482_g.size(),
                             world.field_72996_f.size()
                            );

        // These add the same values printed in the world line, so the Total line equals the sum of
        // the per-world lines.
        totals[0] += world.func_72863_F().func_73152_e();
        totals[1] += tes;
        totals[2] += world.field_147482_g.size();
        totals[3] += world.field_72996_f.size();

        // A limit of 0 or less prints only the summary line.
        if (limit > 0)
        {
            ret += describeEntities(world.field_147482_g, limit, "ticking tes");
            ret += describeEntities(world.field_72996_f, limit, "entities");
        }

        return ret;
    }

    private static String describeEntities(List<?> entities, int limit, String itemName)
    {
        //count entities by class
        String ret = "";

        ClassCounter classCounter = new ClassCounter();
        for (Object item: entities)
            classCounter.add(item.getClass(), 1);
        // Each add counts 1, so the total must equal the list size; this is checked only when
        // assertions are enabled.
        assert (classCounter.total == entities.size());

        //print most frequent entity classes
        List<ClassCountEntry> entries = classCounter.getSortedEntries();
        int pos = 0;
        int printed = 0;
        // The loop stops at the limit or at the end of the entries, whichever comes first.
        for (; pos < limit && pos < entries.size(); ++pos)
        {
            ClassCountEntry entry = entries.get(pos);
            ret += "\n  " + entry.count + "x " + entry.type.getName();
            printed += entry.count;
        }
        // For example, 10 classes with limit 6 and 100 items, where the six printed entries sum to
        // 80, prints "... 4 more classes with 20 entities."
        if (entries.size() > limit)
            ret += "\n  ... " + (entries.size() - limit)
                   + " more classes with " + (entities.size() - printed)
                   + ' ' + itemName + '.';

        return ret;
    }
}
