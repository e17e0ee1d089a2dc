/*
 * The command export writes the profiler's collected samples to a file with the nps extension and,
 * with --download, then starts a HeapAnalysisTask on that file. parseOptions runs before
 * args.get(0) is taken as the file name. IOException and SamplerException are both logged and
 * reported to the sender instead of being propagated.
 */
package sampler.command;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;

import sampler.SamplerMod;
import sampler.core.SamplerException;
import sampler.download.HeapAnalysisTask;
import sampler.dump.ByteFormat;

/**
 * immediately exports all samples collected so far
 */
public final class ExportCommand extends AbstractCommand
{
    @Override
    public final
    String getCommandName()
    {
        return "export";
    }

    @Override
    public final
    String getUsage()
    {
        return "<filename> [--download]";
    }

    @Override
    public final
    boolean checkArgs(List<String> args)
    {
        // The counts given are 1 and 1, and download is the only named option.
        return checkArgCount(args, 1, 1, "download");
    }

    @Override
    public final
    void processCommand(CommandInvocation invo, ICommandSender sender, List<String> args)
    {
        Map<String, String> options = AbstractCommand.parseOptions(args, true);
        boolean download = options.containsKey("download");

        // Download availability is checked before writing, so nothing is exported when the
        // download can't follow.
        if (download && !HeapAnalysisTask.canDownload(sender))
        {
            throw new CommandException("The download feature is unavailable.");
        }

        // A null result means the name can't be used for writing, and it is reported below.
        File path = ByteFormat.getOutputFile(args.get(0), "nps");
        if (path != null)
        {
            try
            {
                // saveTo returns the number of samples written, which is echoed to the sender.
                long samples = SamplerMod.profiler.saveTo(path);
                sendMessage(sender, samples + " samples have been exported to " + path + '.');

                // The download starts only after the save has returned without an exception.
                if (download)
                    new HeapAnalysisTask(sender, path).start();
            }
            catch (IOException ex)
            {
                SamplerMod.logger.warn("Export failed.", ex);
                sendMessage(sender, "The export failed: " + ex.getMessage());
            }
            catch (SamplerException ex)
            {
                SamplerMod.logger.warn("Export failed.", ex);
                sendMessage(sender, "The export failed: " + ex.getMessage());
            }
        }
        else
        {
            sendMessage(sender, "The file " + args.get(0) + " can't be written.");
        }
    }
}
