/*
 * The command heapdump resolves an hprof output file, plus an hprof.gz file when --compress is
 * given, and passes both with the flags to a HeapDumpTask on a daemon thread. Download
 * availability is checked first, so a request that can't finish fails before any thread starts.
 */
package sampler.command;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;

import sampler.download.HeapAnalysisTask;
import sampler.dump.ByteFormat;

/**
 * creates a heap dump from a background thread, optionally compressed
 */
public final class HeapdumpCommand extends AbstractCommand
{
    @Override
    public final
    String getCommandName()
    {
        return "heapdump";
    }

    @Override
    public final
    String getUsage()
    {
        return "<filename> [--compress] [--download]";
    }

    @Override
    public final
    boolean checkArgs(List<String> args)
    {
        return checkArgCount(args, 1, 1, "compress", "download");
    }

    @Override
    public final
    void processCommand(CommandInvocation invo, ICommandSender sender, List<String> args)
    {
        Map<String, String> options = AbstractCommand.parseOptions(args, true);
        boolean compress = options.containsKey("compress");
        boolean download = options.containsKey("download");
        if (download && !HeapAnalysisTask.canDownload(sender))
        {
            throw new CommandException("download is unavailable");
        }

        File path = ByteFormat.getOutputFile(
            args.get(0),
            "hprof"
        );
        // gzipPath is null whenever compression is off, so a null here is an error only together
        // with compress.
        File gzipPath = compress
                        ? ByteFormat.getOutputFile(
            args.get(0),
            "hprof.gz"
        )
                        : null;
        if (path == null)
        {
            sendMessage(sender, "The file " + args.get(0) + " can't be written.");
        }
        else if (gzipPath == null && compress)
        {
            // This is the case where compression was requested but the gz name can't be written.
            sendMessage(sender, "The file " + args.get(0) + " can't be written.");
        }
        else
        {
            // The dump work runs in HeapDumpTask on a separate daemon thread, so the command
            // returns at once.
            ByteFormat.startDaemonThread(new HeapDumpTask(sender, ByteFormat.getLogicalSide(), path, gzipPath, compress, download), "sampler heapdump thread");
        }
    }
}
