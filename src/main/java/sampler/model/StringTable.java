/*
 * Gives each distinct string a stable integer index in the order strings are first seen.
 */
package sampler.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StringTable
{
    public final List items;
    private final Map indexByName;
    public final List strings;
    
    public StringTable() {
        this.items = new ArrayList();
        this.indexByName = new HashMap();
        this.strings = new ArrayList();
    }
    
    /**
     * A known string gets its stored index, and a new one gets the current size of strings. So
     * intern("a"), intern("b"), intern("a") return 0, 1, 0, and strings.get(i) maps back.
     */
    public final int intern(final String s) {
        Integer index = (Integer)this.indexByName.get(s);
        if (index == null) {
            index = this.strings.size();
            this.indexByName.put(s, index);
            this.strings.add(s);
        }
        return index;
    }
}
