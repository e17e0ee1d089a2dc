/*
 * Immutable record of two index pairs, begin/end and lower/upper, plus an inclusive flag, stored
 * without validation.
 */
package sampler.model;

public final class SampleRange
{
    public final int begin;
    public final int end;
    public final int lower;
    public final int upper;
    public final boolean inclusive;
    
    public SampleRange(final int begin, final int end, final int lower, final int upper, final boolean inclusive) {
        this.begin = begin;
        this.end = end;
        this.lower = lower;
        this.upper = upper;
        this.inclusive = inclusive;
    }
}
