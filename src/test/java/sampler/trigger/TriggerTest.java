/*
 * Checks that each tick trigger stops the shared profiler only on its own event: the profiler is
 * started, one event is posted on the FML bus, and the running state then shows whether the
 * trigger acted.
 */
package sampler.trigger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.gameevent.TickEvent.Phase;

import org.junit.After;
import org.junit.Test;

import sampler.SamplerMod;
import sampler.core.Sampler;

public class TriggerTest
{
    private final Sampler profiler = SamplerMod.profiler;

    @After
    public void stopProfiler()
    {
        profiler.stop();
    }

    /** Whether the profiler still runs after the event is posted while it runs. */
    private boolean survives(Event event)
    {
        profiler.start(false);
        assertTrue(profiler.isRunning());
        // The bus calls listeners synchronously, so any trigger has already acted before the
        // running state is read.
        FMLCommonHandler.instance().bus().post(event);
        return profiler.isRunning();
    }

    /** Enabled, only the stopping event stops the profiler; disabled, nothing does. */
    private void check(Trigger trigger, Event stopping, Event... ignored)
    {
        trigger.enable();
        try
        {
            for (Event event : ignored)
                assertTrue(event.toString(), survives(event));
            assertFalse(survives(stopping));
        }
        finally
        {
            // In finally, so the trigger is disabled even when an assertion above fails.
            trigger.disable();
        }
        // Once disabled, the same stopping event must leave the profiler running.
        assertTrue(survives(stopping));
    }

    @Test
    public void clientTicks()
    {
        // Only a START client tick stops it; the END phase and a server tick must not.
        check(new TickTrigger(false, profiler), new TickEvent.ClientTickEvent(Phase.START), new TickEvent.ClientTickEvent(Phase.END), new TickEvent.ServerTickEvent(Phase.START));
    }

    @Test
    public void serverTicks()
    {
        check(new TickTrigger(true, profiler), new TickEvent.ServerTickEvent(Phase.START), new TickEvent.ServerTickEvent(Phase.END), new TickEvent.ClientTickEvent(Phase.START));
    }

    @Test
    public void renderTicks()
    {
        check(new RenderTickTrigger(profiler), new TickEvent.RenderTickEvent(Phase.START, 0.5F), new TickEvent.RenderTickEvent(Phase.END, 0.5F), new TickEvent.ClientTickEvent(Phase.START));
    }
}
