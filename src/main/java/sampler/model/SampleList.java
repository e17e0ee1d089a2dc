/*
 * Holds an untyped, initially empty list of sample entries.
 */
package sampler.model;

import java.util.ArrayList;
import java.util.List;

public final class SampleList
{
    public final List entries;
    
    public SampleList() {
        this.entries = new ArrayList();
    }
}
