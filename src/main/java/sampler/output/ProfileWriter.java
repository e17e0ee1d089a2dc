/*
 * Serializes a ProfileResult into a binary profile: a fixed header, then a thread block that is
 * built in memory, compressed and emitted with both of its sizes. writeThreads emits a method
 * table covering every node of every tree, then each thread's tree as laid out by writeNodes, then
 * fixed timing fields. countNodeBytes must predict exactly the bytes writeNodes produces, because
 * that size is written ahead of the nodes and also sets the width of the child offsets.
 */
package sampler.output;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import lombok.SneakyThrows;
import sampler.model.CallNode;
import sampler.model.ProfileResult;
import sampler.model.ThreadEntry;
import sampler.model.ThreadKey;
import sampler.io.DataIo;

public class ProfileWriter
{
    @SneakyThrows
    public static void write(final DataOutputStream dataOutputStream, final ProfileResult profileResult) {
        if (profileResult == null) {
            throw new NullPointerException("Invalid result");
        }
        // writeBytes keeps only the low byte of each char, so the ASCII marker takes one byte per
        // character.
        dataOutputStream.writeBytes("nBpRoFiLeR");
        dataOutputStream.writeByte(1);
        dataOutputStream.writeByte(1);
        dataOutputStream.writeInt(1);
        // Thread data is buffered in memory because both its compressed and uncompressed lengths
        // must be written before it.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream threadsOut = new DataOutputStream(byteArrayOutputStream);
        writeThreads(threadsOut, profileResult);
        threadsOut.close();
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        final int length = byteArray.length;
        // Compressed size, then uncompressed size, then the compressed body.
        final ByteArrayOutputStream compressed = DataIo.compress(byteArray);
        dataOutputStream.writeInt(compressed.size());
        dataOutputStream.writeInt(length);
        compressed.writeTo(dataOutputStream);
        dataOutputStream.writeInt(0);
    }
    
    @SneakyThrows
    private static void writeThreads(final DataOutputStream dataOutputStream, final ProfileResult profileResult) {
        // Span over period: start 0, end 2000, period 10 gives timePerSample = 200, so count 3
        // becomes 600000. A zero period makes timePerSample infinite or NaN.
        final long duration = profileResult.endTime - profileResult.startTime;
        final double timePerSample = (double)duration / profileResult.period;
        dataOutputStream.writeInt(1);
        dataOutputStream.writeLong(profileResult.startTime);
        dataOutputStream.writeLong(profileResult.endTime);
        dataOutputStream.writeBoolean(false);
        final Collection<ThreadEntry> values = profileResult.threads.values();
        // Gather the qualified name of every node in every thread; the set removes duplicates, so
        // each method appears once in the table however often it occurs.
        final HashSet<String> names = new HashSet<String>();
        for (final ThreadEntry threadEntry : values) {
            final Iterator<CallNode> nodes = threadEntry.node.iterator();
            while (nodes.hasNext()) {
                names.add(nodes.next().method.qualifiedName());
            }
        }
        dataOutputStream.writeInt(names.size());
        final HashMap<String, Integer> ids = new HashMap<String, Integer>();
        int nextId = 0;
        // Ids follow the set's iteration order, and writeNodes looks nodes up by the same
        // qualified name, so every node it writes finds an id.
        for (final String name : names) {
            ids.put(name, nextId);
            ++nextId;
            // qualifiedName joins class and method with a final dot, so a.b.C.run splits into
            // a.b.C and run; with line numbers on, the method part is run:42.
            final int lastIndex = name.lastIndexOf('.');
            dataOutputStream.writeUTF(name.substring(0, lastIndex));
            dataOutputStream.writeUTF(name.substring(lastIndex + 1));
            dataOutputStream.writeUTF("");
        }
        dataOutputStream.writeInt(profileResult.threads.size());
        int threadIndex = 0;
        for (final Map.Entry<ThreadKey, ThreadEntry> entry : profileResult.threads.entrySet()) {
            final ThreadKey threadKey = entry.getKey();
            final CallNode node = entry.getValue().node;
            dataOutputStream.writeInt(threadIndex);
            dataOutputStream.writeUTF(threadKey.name);
            dataOutputStream.writeBoolean(false);
            final int nodeBytes = countNodeBytes(node);
            dataOutputStream.writeInt(nodeBytes);
            final int size = dataOutputStream.size();
            writeNodes(dataOutputStream, node, timePerSample, ids, nodeBytes);
            // DataOutputStream.size counts the bytes written so far, so this difference is what
            // writeNodes produced; with assertions enabled, a mismatch with the prediction stops
            // the write.
            assert dataOutputStream.size() - size == nodeBytes : "expected " + nodeBytes + ", got " + (dataOutputStream.size() - size);
            dataOutputStream.writeInt(18);
            // Thread time is the root's sample count times timePerSample, scaled by 1000 as node
            // times are; the span is scaled by 1000 too.
            final long threadTime = (long)(node.count * timePerSample * 1000.0);
            dataOutputStream.writeLong(duration * 1000L);
            dataOutputStream.writeLong(threadTime);
            dataOutputStream.writeDouble(0.0);
            dataOutputStream.writeDouble(0.0);
            dataOutputStream.writeLong(duration * 1000L);
            dataOutputStream.writeLong(threadTime);
            dataOutputStream.writeLong(duration * 1000L);
            dataOutputStream.writeLong(threadTime);
            dataOutputStream.writeLong(node.count);
            dataOutputStream.writeBoolean(true);
            ++threadIndex;
        }
    }
    
    // Each node takes 18 bytes plus a 3-byte child offset (4 bytes once the tree exceeds 24-bit range).
    private static int countNodeBytes(final CallNode callNode) {
        int nodeCount = 0;
        final Iterator<CallNode> iterator = callNode.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            ++nodeCount;
        }
        // There are nodeCount-1 offsets, one per non-root node: 4 nodes take 18*4 + 3*3 = 81 bytes.
        int bytes = 18 * nodeCount + 3 * (nodeCount - 1);
        // Past the 24-bit limit every offset widens by one byte, which adds nodeCount-1.
        // writeNodes tests the same limit against this final size, so a tree that crosses it is
        // written with 4-byte offsets.
        if (bytes > 16777215) {
            bytes += nodeCount - 1;
        }
        return bytes;
    }
    
    @SneakyThrows
    private static void writeNodes(final DataOutputStream dataOutputStream, final CallNode root, final double timePerSample, final Map<String, Integer> ids, final int nodeBytes) {
        assert root != null;
        // Records are written breadth-first, and children are enqueued in the same order their
        // offsets are assigned, so each offset points to where that child's record will land.
        final Queue<CallNode> queue = new ArrayDeque<CallNode>();
        queue.add(root);
        final int offsetSize = (nodeBytes <= 16777215) ? 3 : 4;
        // offset is the position of the next unassigned record, counted from the start of this
        // thread's node block. The root record fills 18 bytes plus one offset per child. A root
        // with two leaf children and 3-byte offsets takes 24 bytes, its children sit at 24 and 42,
        // and the total is 60, matching countNodeBytes.
        int offset = 18 + root.children.size() * offsetSize;
        CallNode callNode;
        while ((callNode = queue.poll()) != null) {
            final Integer id = ids.get(callNode.method.qualifiedName());
            if (id == null) {
                throw new IllegalStateException("can't find id for " + callNode.method.qualifiedName());
            }
            // A record is id (2 bytes), count (4), total time (5), self time (5) and child count
            // (2), which makes the 18 bytes countNodeBytes assumes.
            dataOutputStream.writeShort(id);
            dataOutputStream.writeInt((int)callNode.count);
            writeTime(dataOutputStream, (long)(timePerSample * callNode.count * 1000.0));
            // Self time uses this node's samples minus those of its children: count 10 with
            // children of 4 and 3 leaves 3 samples.
            long childrenCount = 0L;
            final Iterator<CallNode> iterator = callNode.children.values().iterator();
            while (iterator.hasNext()) {
                childrenCount += iterator.next().count;
            }
            assert childrenCount <= callNode.count;
            writeTime(dataOutputStream, (long)(timePerSample * (callNode.count - childrenCount) * 1000.0));
            dataOutputStream.writeShort(callNode.children.size());
            final Iterator<CallNode> iterator2 = callNode.children.values().iterator();
            while (iterator2.hasNext()) {
                final CallNode child = iterator2.next();
                if (offsetSize == 3) {
                    assert offset <= 16777215;
                    dataOutputStream.write(offset >>> 16);
                    dataOutputStream.write(offset >>> 8);
                    dataOutputStream.write(offset);
                }
                else {
                    dataOutputStream.writeInt(offset);
                }
                offset += 18 + child.children.size() * offsetSize;
                queue.add(child);
            }
        }
    }
    
    // Writes the low 40 bits of the value, big-endian.
    @SneakyThrows
    private static void writeTime(final DataOutputStream dataOutputStream, long time) {
        dataOutputStream.write((int)(time >>> 32));
        dataOutputStream.write((int)(time >>> 24));
        dataOutputStream.write((int)(time >>> 16));
        dataOutputStream.write((int)(time >>> 8));
        dataOutputStream.write((int)time);
    }
}
