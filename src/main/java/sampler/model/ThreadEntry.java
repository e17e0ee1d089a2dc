/*
 * Wraps a thread's call tree root; the copying constructor deep-copies the tree through CallNode's
 * copy constructor.
 */
package sampler.model;

public final class ThreadEntry
{
    public CallNode node;
    
    public ThreadEntry(final CallNode node) {
        this.node = node;
    }
    
    public ThreadEntry(final ThreadEntry threadEntry) {
        this(new CallNode(threadEntry.node));
    }
}
