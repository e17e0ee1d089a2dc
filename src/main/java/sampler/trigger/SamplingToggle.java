/*
 * Switches sampling on or off; Sampler implements it and triggers call it.
 */
package sampler.trigger;

public interface SamplingToggle
{
    void setActive(boolean activated);
}
