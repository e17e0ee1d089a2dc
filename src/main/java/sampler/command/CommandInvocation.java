package sampler.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;


/**
 * The sampler command: its first argument names a subcommand, which gets the remaining arguments.
 * A subcommand is offered when enabled: the system property sampler.command.&lt;name&gt; set to
 * "true" or "false" overrides the subcommand's default, e.g. -Dsampler.command.chunkloaders=true.
 */
public class CommandInvocation implements ICommand
{
    private static final String PROPERTY_PREFIX = "sampler.command.";

    /**
     * Every subcommand by name, in alphabetical order, enabled or not.
     */
    private final Map<String, AbstractCommand> subCommands = new LinkedHashMap<String, AbstractCommand>();

    /**
     * Added in alphabetical order. The map keeps that order, so the usage answer lists the names
     * alphabetically.
     */
    public CommandInvocation()
    {
        addSubCommand(new ChunkLoadersCommand());
        addSubCommand(new ClearCommand());
        addSubCommand(new CountsCommand());
        addSubCommand(new ExportCommand());
        addSubCommand(new GcCommand());
        addSubCommand(new HeapdumpCommand());
        addSubCommand(new IncludeLineNumbersCommand());
        addSubCommand(new InfoCommand());
        addSubCommand(new RegionScanCommand());
    }

    private void addSubCommand(AbstractCommand command)
    {
        // A second command with the same name replaces the first. Lookups lowercase the typed
        // name, so a name with capitals is never found.
        subCommands.put(command.getCommandName(), command);
    }

    /**
     * The property is read on every use, so a change takes effect without a restart.
     */
    private static boolean isEnabled(AbstractCommand command)
    {
        String setting = System.getProperty(PROPERTY_PREFIX + command.getCommandName());

        // Case is ignored, so "TRUE" works. Any other value, or none, falls back to the default.
        if ("true".equalsIgnoreCase(setting))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(setting))
        {
            return false;
        }

        return command.isEnabledByDefault();
    }

    /**
     * The enabled subcommand with that name, or null.
     */
    private AbstractCommand getSubCommand(String name)
    {
        // Locale.ROOT keeps the lowercasing the same under every default locale, e.g. Turkish,
        // where "I" doesn't become "i".
        AbstractCommand command = subCommands.get(name.toLowerCase(Locale.ROOT));

        // A disabled subcommand is answered like an unknown one, with the usage.
        if (command == null || !isEnabled(command))
        {
            return null;
        }

        return command;
    }

    @Override
    public String func_71517_b()
    {
        return "sampler";
    }

    /**
     * Lists the enabled subcommands, e.g. "/sampler &lt;clear|counts|...&gt;".
     */
    @Override
    public String func_71518_a(ICommandSender sender)
    {
        StringBuilder usage = new StringBuilder();

        usage.append('/').append(func_71517_b()).append(" <");
        boolean first = true;
        for (AbstractCommand command: subCommands.values())
        {
            if (isEnabled(command))
            {
                // With no subcommand enabled the answer is "/sampler <>".
                if (!first)
                {
                    usage.append('|');
                }
                usage.append(command.getCommandName());
                first = false;
            }
        }
        usage.append('>');

        return usage.toString();
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args)
    {
        // No arguments, an unknown name and a disabled one all get the usage.
        AbstractCommand command = args.length == 0 ? null : getSubCommand(args[0]);

        if (command == null)
        {
            AbstractCommand.sendMessage(sender, "Usage: " + func_71518_a(sender));
            return;
        }

        // A fresh list, so subcommands may take options out of it.
        List<String> subArgs = new ArrayList<String>(Arrays.asList(args).subList(1, args.length));

        if (!command.checkArgs(subArgs))
        {
            String usage = command.getUsage();
            // E.g. "Usage: /sampler regionscan <class> [<meta>] ..."; an empty usage adds no
            // trailing space.
            AbstractCommand.sendMessage(sender, "Usage: /" + func_71517_b() + " " + command.getCommandName() + (usage.isEmpty() ? "" : " " + usage));
            return;
        }

        // A CommandException thrown here reaches the game's command handler, which shows it to the
        // sender.
        command.processCommand(this, sender, subArgs);
    }
}
