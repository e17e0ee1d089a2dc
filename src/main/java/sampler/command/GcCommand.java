/*
 * The command gc takes no arguments and hands a GcTask, built with the sender and the current
 * logical side, to a daemon thread.
 */
package sampler.command;

import java.util.List;

import net.minecraft.command.ICommandSender;

import sampler.dump.ByteFormat;

/**
 * requests a garbage collection from a background thread
 */
public final class GcCommand extends AbstractCommand
{
    @Override
    public final
    String getCommandName()
    {
        return "gc";
    }

    @Override
    public final
    boolean checkArgs(List<String> args)
    {
        return args.isEmpty();
    }

    @Override
    public final
    void processCommand(CommandInvocation invo, ICommandSender sender, List<String> args)
    {
        // The task runs on its own thread, so this method returns without waiting for the
        // collection to finish.
        ByteFormat.startDaemonThread(new GcTask(sender, ByteFormat.getLogicalSide()), "sampler gc thread");
    }
}
