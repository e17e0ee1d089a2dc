/*
 * Switches sampling off at the start phase of every render tick while registered on the FML bus.
 * It never calls setActive(true), so it only ends sampling and cannot begin it.
 */
package sampler.trigger;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

public final class RenderTickTrigger extends Trigger
{
    public RenderTickTrigger(SamplingToggle toggle)
    {
        super(toggle);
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
    public final void onRenderTick(TickEvent.RenderTickEvent e)
    {
        if (e.phase == TickEvent.Phase.START)
            listener.setActive(false);
    }
}
