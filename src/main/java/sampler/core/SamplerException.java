/*
 * Checked exception for a destroyed sampler or an unwritable output file.
 */
package sampler.core;

public final class SamplerException extends Exception
{
    SamplerException(String message)
    {
        super(message);
    }
}
