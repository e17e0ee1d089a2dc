/*
 * Map key for a thread, built from the thread's hashCode and the name it has when the key is made.
 * Equality needs both to match while hashCode uses only the hash, so a thread renamed later
 * produces a key unequal to its earlier one.
 */
package sampler.model;

public final class ThreadKey
{
    public final String name;
    private final int threadHash;
    
    public ThreadKey(final Thread thread) {
        this(thread.hashCode(), thread.getName());
    }
    
    private ThreadKey(final int threadHash, final String name) {
        if (name == null) {
            throw new NullPointerException("Invalid name");
        }
        this.name = name;
        this.threadHash = threadHash;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o instanceof ThreadKey) {
            final ThreadKey threadKey = (ThreadKey)o;
            if (this.threadHash == threadKey.threadHash && this.name.equals(threadKey.name)) {
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }
    
    @Override
    public final int hashCode() {
        return this.threadHash;
    }
}
