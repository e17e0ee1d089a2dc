/*
 * Walks a call tree without recursion, starting at the root. It descends into the first child of
 * each node and parks the remaining siblings in a FIFO queue, then resumes from that queue on
 * reaching a leaf. Every node is either descended into or queued exactly once, so each is returned
 * once; removal is not supported.
 */
package sampler.model;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

final class CallNodeIterator implements Iterator<CallNode>
{
    private CallNode root;
    private CallNode current;
    private final Queue<CallNode> pending;
    
    CallNodeIterator(final CallNode callNode) {
        this.root = callNode;
        this.current = this.root;
        this.pending = new ArrayDeque<CallNode>();
    }
    
    @Override
    public final boolean hasNext() {
        return this.current != null;
    }
    
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final CallNode next() {
        final CallNode current = this.current;
        if (this.current.children.isEmpty()) {
            this.current = this.pending.poll();
        }
        else {
            // Descend into the first child, queue the siblings for later.
            boolean first = true;
            for (final CallNode callNode : this.current.children.values()) {
                if (first) {
                    this.current = callNode;
                    first = false;
                }
                else {
                    this.pending.add(callNode);
                }
            }
        }
        return current;
    }
}
