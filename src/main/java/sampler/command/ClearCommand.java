/*
 * The command clear takes no arguments, resets the shared profiler and confirms to the sender.
 */
package sampler.command;

import java.util.List;

import net.minecraft.command.ICommandSender;

import sampler.SamplerMod;

/**
 * wipes all stored samples
 */
public final class ClearCommand extends AbstractCommand
{
    @Override
    public final
    String getCommandName()
    {
        return "clear";
    }

    @Override
    public final
    boolean checkArgs(List<String> args)
    {
        // Any argument fails the check, so clear followed by anything is rejected.
        return args.isEmpty();
    }

    @Override
    public final
    void processCommand(CommandInvocation invo, ICommandSender sender, List<String> args)
    {
        SamplerMod.profiler.reset();
        sendMessage(sender, "The sampler data has been cleared.");
    }
}
