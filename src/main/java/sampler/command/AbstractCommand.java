package sampler.command;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;

import sampler.ChatMessageQueue;
import sampler.dump.ByteFormat;

/**
 * Base of every subcommand of the sampler command. Options are words of the form --name or
 * --name=value; every other word is a plain argument.
 */
public abstract class AbstractCommand
{
    /**
     * Only this prefix marks an option. A single dash such as "-1" is a plain argument, and a bare
     * "--" is an option with an empty name.
     */
    private static final String OPTION_PREFIX = "--";

    /**
     * The word that selects this subcommand, e.g. "clear".
     */
    public abstract
    String getCommandName();

    /**
     * The arguments this subcommand takes, shown after its name in usage answers.
     */
    public
    String getUsage()
    {
        return "";
    }

    /**
     * Whether the subcommand is offered when no system property sampler.command.&lt;name&gt;
     * says otherwise.
     */
    public
    boolean isEnabledByDefault()
    {
        return true;
    }

    /**
     * Tells whether the arguments after the subcommand name fit it. False makes the command answer
     * the usage instead of running.
     */
    public abstract
    boolean checkArgs(List<String> args);

    public abstract
    void processCommand(CommandInvocation invo, ICommandSender sender, List<String> args);

    /**
     * Sends a chat line to the sender from the tick handler of the side running the command.
     */
    protected static
    void sendMessage(ICommandSender sender, String s)
    {
        ChatMessageQueue.send(sender, s, ByteFormat.getLogicalSide());
    }

    /**
     * Reads a decimal int such as "-1"; anything else is answered to the sender as an error.
     */
    protected final
    int parseInt(String s)
    {
        try
        {
            // Surrounding spaces are ignored. A number outside the int range fails like any other
            // bad text.
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException ex)
        {
            throw new CommandException("'" + s + "' is not a valid number.");
        }
    }

    /**
     * True when every option in args is one of allowedOptions and the number of the other
     * arguments is between min and max, both included.
     */
    protected final
    boolean checkArgCount(List<String> args, int min, int max, String... allowedOptions)
    {
        int count = 0;

        for (String arg: args)
        {
            // Options never count toward min and max, wherever they stand among the arguments.
            if (isOption(arg))
            {
                String name = optionName(arg);
                boolean allowed = false;

                for (String option: allowedOptions)
                {
                    if (option.equals(name))
                    {
                        allowed = true;
                        break;
                    }
                }

                // One unknown option rejects the whole list, whatever the count.
                if (!allowed)
                {
                    return false;
                }
            }
            else
            {
                count++;
            }
        }

        // E.g. with min 1 and max 2, "Pig --count" counts 1 and passes, while "Pig 1 2" counts 3
        // and fails.
        return count >= min && count <= max;
    }

    /**
     * Collects the options in args by name. "--name" maps to null and "--name=value" to value
     * (which may be empty); a repeated option keeps its last value. With remove set, the options
     * are taken out of args, leaving only the plain arguments.
     */
    public static
    Map<String, String> parseOptions(List<String> args, boolean remove)
    {
        Map<String, String> options = new HashMap<String, String>();

        for (Iterator<String> it = args.iterator(); it.hasNext();)
        {
            String arg = it.next();

            if (!isOption(arg))
            {
                continue;
            }

            // The first '=' splits, so "--nbt=a=b" gives the name "nbt" and the value "a=b".
            int split = arg.indexOf('=');
            if (split < 0)
            {
                options.put(arg.substring(OPTION_PREFIX.length()), null);
            }
            else
            {
                options.put(arg.substring(OPTION_PREFIX.length(), split), arg.substring(split + 1));
            }

            if (remove)
            {
                // args must allow removal through its iterator; a list straight from Arrays.asList
                // throws here.
                it.remove();
            }
        }

        return options;
    }

    private static
    boolean isOption(String arg)
    {
        return arg.startsWith(OPTION_PREFIX);
    }

    private static
    String optionName(String arg)
    {
        // Splits the same way as parseOptions, so the check and the parse agree on every name.
        int split = arg.indexOf('=');

        return split < 0 ? arg.substring(OPTION_PREFIX.length()) : arg.substring(OPTION_PREFIX.length(), split);
    }
}
