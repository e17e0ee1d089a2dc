package sampler.command;

import cpw.mods.fml.relauncher.Side;

import net.minecraft.command.ICommandSender;

import sampler.ChatMessageQueue;
import sampler.dump.ByteFormat;

/**
 * Runs a garbage collection and reports to the sender how much heap it freed.
 */
public final class GcTask implements Runnable
{
    private final ICommandSender sender;
    private final Side side;

    public GcTask(ICommandSender sender, Side side)
    {
        this.sender = sender;
        this.side = side;
    }

    @Override
    public final
    void run()
    {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free; maxMemory is the most the heap may grow to.
        long usedBefore = runtime.totalMemory() - runtime.freeMemory();

        // This is only a request, so the JVM may free little or nothing.
        System.gc();

        long usedAfter = runtime.totalMemory() - runtime.freeMemory();
        // Other threads keep allocating meanwhile, so the difference can come out below zero.
        long freed = Math.max(0L, usedBefore - usedAfter);

        // The given side picks which side's tick handler delivers the message.
        ChatMessageQueue.send(sender, "Garbage collection freed " + ByteFormat.formatBytes(freed)
                              + ", " + ByteFormat.formatBytes(usedAfter) + " of "
                              + ByteFormat.formatBytes(runtime.maxMemory()) + " in use.", side);
    }
}
