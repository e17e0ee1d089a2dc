/*
 * Mutable holder for a key, its value and a description string.
 */
package sampler.model;

public final class KeyValueInfo
{
    public String key;
    public String value;
    public String description;
}
