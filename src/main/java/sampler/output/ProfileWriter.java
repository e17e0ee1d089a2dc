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
        dataOutputStream.writeBytes("nBpRoFiLeR");
        dataOutputStream.writeByte(1);
        dataOutputStream.writeByte(1);
        dataOutputStream.writeInt(1);
        // Built in memory first because both lengths must precede the section.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream2 = new DataOutputStream(byteArrayOutputStream);
        writeThreads(dataOutputStream2, profileResult);
        dataOutputStream2.close();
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
        // Span over period: start 0, end 2000, period 10 gives n2 = 200, so count 3 becomes
        // 600000. A zero period makes n2 infinite or NaN.
        final long n = profileResult.endTime - profileResult.startTime;
        final double n2 = (double)n / profileResult.period;
        dataOutputStream.writeInt(1);
        dataOutputStream.writeLong(profileResult.startTime);
        dataOutputStream.writeLong(profileResult.endTime);
        dataOutputStream.writeBoolean(false);
        final Collection<ThreadEntry> values = profileResult.threads.values();
        final HashSet<String> set = new HashSet<String>();
        // Gives each distinct qualified name across all threads exactly one id.
        for (final ThreadEntry threadEntry : values) {
            final Iterator<CallNode> iterator2 = threadEntry.node.iterator();
            while (iterator2.hasNext()) {
                set.add(iterator2.next().method.qualifiedName());
            }
        }
        dataOutputStream.writeInt(set.size());
        final HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
        int intValue = 0;
        // An id is the entry's position in the name list written here.
        for (final String str : set) {
            hashMap.put(str, intValue);
            ++intValue;
            // qualifiedName always has a dot: "a.b.C.run" splits into "a.b.C" and "run", and a
            // ":line" suffix stays with the method.
            final int lastIndex = str.lastIndexOf(46);
            dataOutputStream.writeUTF(str.substring(0, lastIndex));
            dataOutputStream.writeUTF(str.substring(lastIndex + 1));
            dataOutputStream.writeUTF("");
        }
        dataOutputStream.writeInt(profileResult.threads.size());
        int n3 = 0;
        for (final Map.Entry<ThreadKey, ThreadEntry> entry : profileResult.threads.entrySet()) {
            final ThreadKey threadKey = (ThreadKey)(((Map.Entry) entry).getKey());
            final CallNode node = ((ThreadEntry)(((Map.Entry)entry).getValue())).node;
            dataOutputStream.writeInt(n3);
            dataOutputStream.writeUTF(threadKey.name);
            dataOutputStream.writeBoolean(false);
            // The block length precedes the block, so it must be exact; the assert checks it only
            // with assertions enabled.
            final int n4 = countNodeBytes(node);
            dataOutputStream.writeInt(n4);
            final int size = dataOutputStream.size();
            writeNodes(dataOutputStream, node, n2, hashMap, n4);
            assert dataOutputStream.size() - size == n4 : "expected " + n4 + ", got " + (dataOutputStream.size() - size);
            dataOutputStream.writeInt(18);
            final long nt = (long)(node.count * n2 * 1000.0);
            dataOutputStream.writeLong(n * 1000L);
            dataOutputStream.writeLong(nt);
            dataOutputStream.writeDouble(0.0);
            dataOutputStream.writeDouble(0.0);
            dataOutputStream.writeLong(n * 1000L);
            dataOutputStream.writeLong(nt);
            dataOutputStream.writeLong(n * 1000L);
            dataOutputStream.writeLong(nt);
            dataOutputStream.writeLong(node.count);
            dataOutputStream.writeBoolean(true);
            ++n3;
        }
    }
    
    // Each node takes 18 bytes plus a 3-byte child offset (4 bytes once the tree exceeds 24-bit range).
    private static int countNodeBytes(final CallNode callNode) {
        int n = 0;
        final Iterator<CallNode> iterator = callNode.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            ++n;
        }
        int n2;
        // There are n-1 offsets, one per non-root node: 4 nodes take 18*4 + 3*3 = 81 bytes.
        if ((n2 = 18 * n + 3 * (n - 1)) > 16777215) {
            n2 += n - 1;
        }
        return n2;
    }
    
    @SneakyThrows
    private static void writeNodes(final DataOutputStream dataOutputStream, final CallNode root, final double n, final Map<String, Integer> map, final int n2) {
        assert root != null;
        final Queue<CallNode> queue = new ArrayDeque<CallNode>();
        queue.add(root);
        // Must match the width countNodeBytes assumed, or the announced length is wrong.
        final int n3 = (n2 <= 16777215) ? 3 : 4;
        int n4 = 18 + root.children.size() * n3;
        CallNode callNode;
        while ((callNode = queue.poll()) != null) {
            final Integer n5 = map.get(callNode.method.qualifiedName());
            if (n5 == null) {
                throw new IllegalStateException("can't find id for " + callNode.method.qualifiedName());
            }
            // A record is 2 + 4 + 5 + 5 + 2 = 18 bytes plus offsets. Shorts keep only the low 16
            // bits.
            dataOutputStream.writeShort(n5);
            dataOutputStream.writeInt((int)callNode.count);
            writeTime(dataOutputStream, (long)(n * callNode.count * 1000.0));
            long n6 = 0L;
            final Iterator<CallNode> iterator = callNode.children.values().iterator();
            while (iterator.hasNext()) {
                n6 += iterator.next().count;
            }
            assert n6 <= callNode.count;
            // Self time is the count minus the children's counts.
            writeTime(dataOutputStream, (long)(n * (callNode.count - n6) * 1000.0));
            dataOutputStream.writeShort(callNode.children.size());
            final Iterator<CallNode> iterator2 = callNode.children.values().iterator();
            while (iterator2.hasNext()) {
                final CallNode child = iterator2.next();
                if (n3 == 3) {
                    assert n4 <= 16777215;
                    // write keeps only the low 8 bits of each argument.
                    dataOutputStream.write(n4 >>> 16);
                    dataOutputStream.write(n4 >>> 8);
                    dataOutputStream.write(n4);
                }
                else {
                    dataOutputStream.writeInt(n4);
                }
                // Offsets are assigned in the same order children are queued and later written.
                n4 += 18 + child.children.size() * n3;
                queue.add(child);
            }
        }
    }
    
    // Writes the low 40 bits of the value, big-endian.
    @SneakyThrows
    private static void writeTime(final DataOutputStream dataOutputStream, long n) {
        // For example, 600000 writes 00 00 09 27 C0.
        dataOutputStream.write((int)(n >>> 32));
        dataOutputStream.write((int)(n >>> 24));
        dataOutputStream.write((int)(n >>> 16));
        dataOutputStream.write((int)(n >>> 8));
        dataOutputStream.write((int)n);
    }
}
