/*
 * Immutable bundle of a total sample count, a maximum depth and arrays of sample ranges and
 * statistics, held by reference as passed in.
 */
package sampler.model;

public final class ProfileData
{
    public final int sampleCount;
    public final int maxDepth;
    public final SampleRange[] ranges;
    public final SampleStats[] stats;
    
    public ProfileData(final int sampleCount, final int maxDepth, final SampleRange[] ranges, final SampleStats[] stats) {
        this.sampleCount = sampleCount;
        this.maxDepth = maxDepth;
        this.ranges = ranges;
        this.stats = stats;
    }
}
