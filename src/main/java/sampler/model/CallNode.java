/*
 * A call tree node keyed by frame identity. Each node holds a sample count and a map from child
 * frame key to child node, so repeated stack paths merge into one branch. Counts grow through
 * increment, the copy constructor builds an independent tree, and iterator walks every node of the
 * subtree.
 */
package sampler.model;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

public final class CallNode
{
    public final LineNumberSettings method;
    /**
     * Keyed by the child's own method key, so a frame seen twice under the same parent reuses one
     * child.
     */
    public final Map<LineNumberSettings, CallNode> children;
    public long count;
    private Object tag;
    
    public CallNode(final StackTraceElement stackTraceElement) {
        this(new LineNumberSettings(stackTraceElement));
    }
    
    public CallNode(final LineNumberSettings method) {
        this.children = new HashMap<LineNumberSettings, CallNode>();
        if (method == null) {
            throw new NullPointerException("Invalid method");
        }
        this.method = method;
    }
    
    // Deep copy; the queue holds (source, copy) pairs.
    public CallNode(final CallNode callNode) {
        this.children = new HashMap<LineNumberSettings, CallNode>();
        this.method = callNode.method;
        this.count = callNode.count;
        this.tag = callNode.tag;
        if (callNode.children.isEmpty()) {
            return;
        }
        final Queue<CallNode> queue = new ArrayDeque<CallNode>();
        queue.add(callNode);
        queue.add(this);
        CallNode source;
        // Pairs are always enqueued together, so after a source is polled its copy is next and
        // remove cannot find the queue empty. Childless children are not enqueued because they
        // have nothing more to copy.
        while ((source = queue.poll()) != null) {
            final CallNode copy = queue.remove();
            for (final CallNode child : source.children.values()) {
                final CallNode childCopy = new CallNode(child.method);
                childCopy.count = child.count;
                childCopy.tag = child.tag;
                copy.children.put(child.method, childCopy);
                if (!child.children.isEmpty()) {
                    queue.add(child);
                    queue.add(childCopy);
                }
            }
        }
    }
    
    public final void increment() {
        ++this.count;
    }
    
    public final Iterator<CallNode> iterator() {
        return new CallNodeIterator(this);
    }
    
    @Override
    public final String toString() {
        return this.method + "@" + this.count + "x";
    }
}
