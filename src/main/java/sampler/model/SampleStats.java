/*
 * Immutable summary of a set of samples: average, minimum and maximum values, how many samples
 * contributed, and a completeness flag, all stored unchecked.
 */
package sampler.model;

public final class SampleStats
{
    public final double average;
    public final double minimum;
    public final double maximum;
    public final int sampleCount;
    public final boolean complete;
    
    public SampleStats(final double average, final double minimum, final double maximum, final int sampleCount, final boolean complete) {
        this.average = average;
        this.minimum = minimum;
        this.maximum = maximum;
        this.sampleCount = sampleCount;
        this.complete = complete;
    }
}
