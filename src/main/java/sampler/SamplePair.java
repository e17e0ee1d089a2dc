/*
 * Holds two double arrays in public final fields, and only code inside this class can construct
 * one.
 */
package sampler;

public final class SamplePair {
	private SamplePair(double[] firstValues, double[] secondValues) {
		this.firstValues = firstValues;
		this.secondValues = secondValues;
	}
	
	public final double[] firstValues;
	public final double[] secondValues;
}
