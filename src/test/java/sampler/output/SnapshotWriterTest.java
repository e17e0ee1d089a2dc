/*
 * Writes one section of a snapshot at a time into an in-memory stream with SnapshotWriter, then
 * reads it back with helpers that mirror the encoding. u reads 7-bit variable-length unsigned
 * numbers, s reads the signed form, and str reads UTF-8 strings prefixed with their byte count.
 * Each test reads fields in the order they are written, and allRead checks that nothing is left
 * once reading began. Collections are written as a count followed by their items.
 */
package sampler.output;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import sampler.model.*;

/** Each test writes a section and reads it back field by field; nothing may be left over. */
public class SnapshotWriterTest
{
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    /**
     * Set by in(); it stays null in tests that compare raw bytes, which allRead then skips.
     */
    private DataInputStream in;
    
    private DataInputStream in() {
        // Snapshots everything written so far, so call it after all writes.
        return in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }
    
    @After
    public void allRead() throws IOException {
        if (in != null) {
            assertEquals("bytes left over", 0, in.available());
        }
    }
    
    /**
     * Adds each byte's low 7 bits at the next shift and stops at the first byte without the high
     * bit: 0xAC 0x02 gives 44 + (2 << 7) = 300.
     */
    private long u() throws IOException {
        long value = 0L;
        for (int shift = 0;; shift += 7) {
            final int b = in.readUnsignedByte();
            value |= (b & 0x7FL) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
    
    private long s() throws IOException {
        final long v = u();
        // Even codes are non-negative and odd codes negative: 4 gives 2, and 3 gives -2.
        return (v >>> 1) ^ -(v & 1L);
    }
    
    private String str() throws IOException {
        // The prefix counts UTF-8 bytes, not chars.
        final byte[] b = new byte[(int)u()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }
    
    @Test
    public void stringsCarryTheirByteCount() throws IOException {
        SnapshotWriter.writeStrings(new String[] { "x", "\u00fc", "a\u20ac" }, out);
        // A count of 3, then each string's byte count before its bytes: ü takes 2 bytes and a€
        // takes 4.
        assertArrayEquals(new byte[] { 3, 1, 'x', 2, (byte)0xC3, (byte)0xBC, 4, 'a', (byte)0xE2, (byte)0x82, (byte)0xAC }, bytes.toByteArray());
    }
    
    @Test
    public void propertiesAndAttributes() throws IOException {
        final Properties properties = new Properties();
        properties.setProperty("java.version", "1.8");
        properties.setProperty("os", "Linux \u00e9");
        SnapshotWriter.writeProperties(properties, out);
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("world", "New World");
        SnapshotWriter.writeAttributes(attributes, out);
        in();
        // Properties has no fixed order, so the two pairs are read into a map and compared as a
        // whole.
        assertEquals(2L, u());
        final Map<String, String> back = new HashMap<String, String>();
        back.put(str(), str());
        back.put(str(), str());
        assertEquals(properties, back);
        assertEquals(1L, u());
        assertEquals("world", str());
        assertEquals("New World", str());
    }
    
    @Test
    public void doubles() throws IOException {
        SnapshotWriter.writeDoubles(new double[] { 1.5, -2.0, Double.NaN }, out);
        // One count byte plus 8 bytes per double: 1 + 3 × 8 = 25.
        assertEquals(25, bytes.size());
        in();
        assertEquals(3L, u());
        assertEquals(1.5, in.readDouble(), 0.0);
        assertEquals(-2.0, in.readDouble(), 0.0);
        assertTrue(Double.isNaN(in.readDouble()));
    }
    
    @Test
    public void heap() throws IOException {
        final HeapInfo heap = new HeapInfo();
        SnapshotWriter.writeHeap(heap, out);
        in();
        // Init and max are read signed because MemoryUsage reports -1 for them when undefined;
        // used and committed are read unsigned.
        assertEquals(heap.heapMemory.getInit(), s());
        assertEquals(heap.heapMemory.getUsed(), u());
        assertEquals(heap.heapMemory.getCommitted(), u());
        assertEquals(heap.heapMemory.getMax(), s());
        assertEquals(heap.nonHeapMemory.getInit(), s());
        assertEquals(heap.nonHeapMemory.getUsed(), u());
        assertEquals(heap.nonHeapMemory.getCommitted(), u());
        assertEquals(heap.nonHeapMemory.getMax(), s());
        final long[] counts = { u(), u(), u(), u(), s(), s(), s() };
        // Plausibility checks on the live JVM before comparing: more than 100 loaded classes, and
        // peak threads and threads started at least the current thread count.
        assertTrue(counts[0] > 100 && counts[1] > 0 && counts[3] >= counts[1] && counts[4] >= counts[1]);
        assertArrayEquals(new long[] { heap.loadedClassCount, heap.threadCount, heap.daemonThreadCount, heap.peakThreadCount, heap.totalStartedThreads, heap.gcCount, heap.gcTime }, counts);
        final long[] memory = { s(), s(), s(), s(), s() };
        assertArrayEquals(new long[] { heap.freeMemory, heap.totalMemory, heap.maxMemory, heap.usedMemory, heap.committedMemory }, memory);
        assertEquals(Runtime.getRuntime().availableProcessors(), u());
        assertEquals(heap.bufferPools.size(), u());
        for (final Object o : heap.bufferPools) {
            final BufferPoolStats pool = (BufferPoolStats)o;
            assertEquals(pool.poolName, str());
            assertArrayEquals(new long[] { pool.count, pool.memoryUsed, pool.totalCapacity }, new long[] { u(), s(), u() });
        }
        // At least one collector must exist, so the loop below reads something.
        assertFalse(heap.gcStats.isEmpty());
        assertEquals(heap.gcStats.size(), u());
        for (final Object o : heap.gcStats) {
            final GcStats gc = (GcStats)o;
            assertEquals(gc.name, str());
            assertArrayEquals(new long[] { gc.collectionCount, gc.collectionTime }, new long[] { s(), s() });
            assertEquals(gc.memoryPoolNames.size(), u());
            for (final String name : gc.memoryPoolNames) {
                assertEquals(name, str());
            }
        }
    }
    
    @Test
    public void stackTable() throws IOException {
        final StringTable table = new StringTable();
        table.items.add(new MethodSignature("a.B", "run", new String[] { "int", "a.B" }, table));
        table.items.add(new MethodSignature("c.D", "run", new String[0], table));
        SnapshotWriter.writeStackTable(table, out);
        in();
        // Strings are stored once, in first-seen order: a.B, run, int, c.D, with run and a.B not
        // repeated.
        assertEquals(4L, u());
        assertEquals(Arrays.asList("a.B", "run", "int", "c.D"), Arrays.asList(str(), str(), str(), str()));
        assertEquals(2L, u());
        // Each signature is its class index, method index, argument count, then argument indices:
        // a.B.run(int, a.B) gives 0, 1, 2, 2, 0.
        assertArrayEquals(new long[] { 0, 1, 2, 2, 0 }, new long[] { u(), u(), u(), u(), u() });
        // c.D.run() gives 3, 1 and no arguments.
        assertArrayEquals(new long[] { 3, 1, 0 }, new long[] { u(), u(), u() });
    }
    
    @Test
    public void threads() throws IOException {
        final ProfileInfo full = new ProfileInfo();
        full.name = "server";
        full.version = "17";
        full.os = "Linux";
        full.arch = "amd64";
        full.pid = 4242;
        full.commandLine = "java -jar";
        full.data = new byte[] { 9, 8, 7 };
        full.tags = new LinkedHashSet<String>(Arrays.asList("t1", "t\u00e4"));
        final ProfileInfo bare = new ProfileInfo();
        bare.name = bare.version = bare.os = bare.arch = "";
        bare.data = new byte[] { 1 };
        bare.tags = Collections.<String>emptySet();
        SnapshotWriter.writeThreads(Arrays.asList(full, bare), out);
        in();
        assertEquals(2L, u());
        assertEquals(Arrays.asList("server", "17", "Linux", "amd64"), Arrays.asList(str(), str(), str(), str()));
        assertEquals(4242L, u());
        // True because this profile has both a command line and data; the three data bytes follow
        // the command line with no length before them.
        assertTrue(in.readBoolean());
        assertEquals("java -jar", str());
        assertArrayEquals(new byte[] { 9, 8, 7 }, new byte[] { in.readByte(), in.readByte(), in.readByte() });
        assertEquals(2L, u());
        assertEquals("t1", str());
        assertEquals("t\u00e4", str());
        // Each empty string takes a single 0 byte, and the unset pid is then 0.
        assertEquals(Arrays.asList("", "", "", ""), Arrays.asList(str(), str(), str(), str()));
        assertEquals(0L, u());
        // Data without a command line is left out.
        assertFalse(in.readBoolean());
        assertEquals(0L, u());
    }
    
    @Test
    public void classes() throws IOException {
        final KeyValueInfo kv = new KeyValueInfo();
        kv.key = "k";
        kv.value = "v";
        kv.description = "d";
        final StackInfo one = new StackInfo();
        one.label = "one";
        one.children = Arrays.asList(kv, kv);
        final StackInfo none = new StackInfo();
        none.label = "none";
        none.children = Collections.<KeyValueInfo>emptyList();
        SnapshotWriter.writeClasses(Arrays.asList(one, none), out);
        in();
        // Each class is its label, its child count, then key, value and description for each
        // child.
        assertEquals(2L, u());
        assertEquals("one", str());
        assertEquals(2L, u());
        assertEquals(Arrays.asList("k", "v", "d", "k", "v", "d"), Arrays.asList(str(), str(), str(), str(), str(), str()));
        assertEquals("none", str());
        // An empty child list still writes its 0 count.
        assertEquals(0L, u());
    }
    
    @Test
    public void cpuTree() throws IOException {
        final SampleList tree = new SampleList();
        final ThreadInfo2 thread = new ThreadInfo2(-3, "Server thread");
        thread.samples.add(new ProfileData(5, 2, new SampleRange[] { new SampleRange(-1, 4, -7, 200, true) }, new SampleStats[0]));
        thread.ranges.add(new SampleRange(0, 1, 2, 3, false));
        thread.stats.add(new SampleStats(1.5, 0.5, 4.0, 130, true));
        tree.entries.add(thread);
        SnapshotWriter.writeCpuTree(tree, out);
        in();
        assertEquals(1L, u());
        // The thread id is signed, so -3 survives.
        assertEquals(-3L, s());
        assertEquals("Server thread", str());
        assertEquals(1L, u());
        // A sample is two signed values and a range count. Each range is three signed values, an
        // unsigned one and a flag, in the constructor's argument order.
        assertArrayEquals(new long[] { 5, 2, 1, -1, 4, -7, 200 }, new long[] { s(), s(), u(), s(), s(), s(), u() });
        assertTrue(in.readBoolean());
        // The sample's empty stats array.
        assertEquals(0L, u());
        // The thread's own range list, with one range in the same layout.
        assertArrayEquals(new long[] { 1, 0, 1, 2, 3 }, new long[] { u(), s(), s(), s(), u() });
        assertFalse(in.readBoolean());
        // The thread's stats: three doubles, an unsigned count and a flag.
        assertEquals(1L, u());
        assertEquals(1.5, in.readDouble(), 0.0);
        assertEquals(0.5, in.readDouble(), 0.0);
        assertEquals(4.0, in.readDouble(), 0.0);
        assertEquals(130L, u());
        assertTrue(in.readBoolean());
    }
}
