/*
 * Mutable labelled group of key/value entries; the caller assigns the list.
 */
package sampler.model;

import java.util.List;

public final class StackInfo
{
    public String label;
    public List<KeyValueInfo> children;
}
