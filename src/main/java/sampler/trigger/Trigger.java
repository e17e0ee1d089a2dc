/*
 * Base for triggers that register for events in enable() and call their held toggle.
 */
package sampler.trigger;

public abstract class Trigger
{
    protected final SamplingToggle listener;

    public Trigger(SamplingToggle listener)
    {
        this.listener = listener;
    }

    public abstract void enable();
    public abstract void disable();
}
