/*
 * Switches sampling off at the start phase of a tick while registered on the FML bus. With
 * clientSide true it reacts to server ticks, and with clientSide false to client ticks. End phases
 * and the other side's ticks are ignored, and it never switches sampling on.
 */
package sampler.trigger;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

/**
 * An activation trigger based on the server (or client) tick.
 */
public final class TickTrigger extends Trigger
{
    private final boolean clientSide;

    public TickTrigger(boolean clientSide, SamplingToggle toggle)
    {
        super(toggle);
        this.clientSide = clientSide;
    }

    @Override
    public final void enable()
    {
        FMLCommonHandler.instance().bus().register(this);
    }

    @Override
    public final void disable()
    {
        FMLCommonHandler.instance().bus().unregister(this);
    }

    @SubscribeEvent
    public final void onClientTick(TickEvent.ClientTickEvent e)
    {
        if (!clientSide && e.phase == TickEvent.Phase.START)
            listener.setActive(false);
    }

    @SubscribeEvent
    public final void onServerTick(TickEvent.ServerTickEvent e)
    {
        if (clientSide && e.phase == TickEvent.Phase.START)
            listener.setActive(false);
    }
}
