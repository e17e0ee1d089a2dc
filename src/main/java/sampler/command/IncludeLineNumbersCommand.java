/*
 * Chat command that reports the shared LineNumberSettings flag and, when given one argument, sets
 * it first; the flag's state after any change is always echoed back.
 */
package sampler.command;

import java.util.List;

import net.minecraft.command.ICommandSender;

import sampler.SamplerMod;
import sampler.model.LineNumberSettings;

/**
 * Include line numbers setting(s) handler.
 */
public final class IncludeLineNumbersCommand extends AbstractCommand
{
    @Override
    public final String getCommandName() {
        return "includelinenumbers";
    }

    @Override
    public final String getUsage() {
        return "[yes/no]";
    }

    @Override
    public final boolean checkArgs(final List<String> args) {
        // Zero arguments only report, one argument sets the flag, and more than one is rejected.
        if (args.size() <= 1) {
            return true;
        }
        return false;
    }

    @Override
    public final void processCommand(final CommandInvocation invo, final ICommandSender sender, final List<String> args) {
        if (args.size() == 1) {
            // The profiler is reset before the flag changes, even when the new value equals the
            // old one. Any argument other than yes, in any letter case, turns line numbers off:
            // no, off and YES give false, false and true.
            SamplerMod.profiler.reset();
            LineNumberSettings.includeLineNumbers = args.get(0).equalsIgnoreCase("yes");
        }
        if (LineNumberSettings.includeLineNumbers) {
            sendMessage(sender, "Line numbers are included.");
        }
        else {
            sendMessage(sender, "Line numbers are excluded.");
        }
    }
}
