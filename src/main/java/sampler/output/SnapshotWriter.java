/*
 * Serializes a profiling snapshot into a DataOutputStream as a sequence of binary records, each
 * collection preceded by its element count. The constructor only stores the snapshot parts. The
 * static write methods each emit one part, and writeString, writeRange and writeStats are the
 * shared leaf encoders. Strings become a UTF-8 byte count followed by the bytes. Nested structures
 * are written by walking their collections in iteration order, so a reader must consume fields in
 * exactly the emitted order. Methods that call the stream directly catch IOException and rethrow
 * it unchanged through sneakyThrow, so none of them declares a throws clause.
 */
package sampler.output;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import sampler.io.DataIo;
import sampler.model.BufferPoolStats;
import sampler.model.GcStats;
import sampler.model.HeapInfo;
import sampler.model.KeyValueInfo;
import sampler.model.MethodSignature;
import sampler.model.ProfileData;
import sampler.model.ProfileInfo;
import sampler.model.ProfileResult;
import sampler.model.SampleList;
import sampler.model.SampleRange;
import sampler.model.SampleStats;
import sampler.model.StackInfo;
import sampler.model.StringTable;
import sampler.model.ThreadInfo2;

public class SnapshotWriter
{

  public final String       name;
  public final String       label;
  public final String       key;

  public final Date         timestamp;
  public final boolean      complete;
  public final String       reason;

  public final Properties   properties;

  public final double[]     startTimes;
  public final double[]     endTimes;
  public final double[]     cpuTimes;
  public final double[]     gcTimes;

  public final double[]     sampleWeights;
  public final int          sampleCount;

  public final String[]     classNames;

  public final HeapInfo     heap;
  public final StringTable  stackTable;

  public final java.util.List    threads;
  public final java.util.List    classes;
  public final Map         attributes;

  public final SampleList        cpuTree;

  public final int          depth;

  public final ProfileResult     processInfo;

  public SnapshotWriter(
      final String name,
      final String label,
      final String key,

      final Date timestamp,
      final boolean complete,
      final String reason,


      final Properties properties,

      final double[] startTimes,
      final double[] endTimes,
      final double[] cpuTimes,
      final double[] gcTimes,

      final double[] sampleWeights,
      final int sampleCount,

      final String[] classNames,

      final HeapInfo heap,
      final StringTable stackTable,
      final java.util.List threads,

      final java.util.List classes,
      final Map attributes,

      final SampleList cpuTree,

      final int depth,

      final ProfileResult processInfo)
  {

    // References are assigned as given, so the arrays, lists and maps stay shared with the caller;
    // final stops reassignment but not changes to their contents.
    this.name = name;
    this.label = label;
    this.key = key;

    this.timestamp = timestamp;
    this.complete = complete;
    this.reason = reason;

    this.properties = properties;

    this.startTimes = startTimes;
    this.endTimes = endTimes;
    this.cpuTimes = cpuTimes;
    this.gcTimes = gcTimes;

    this.sampleWeights = sampleWeights;
    this.sampleCount = sampleCount;

    this.classNames = classNames;

    this.heap = heap;
    this.stackTable = stackTable;
    this.threads = threads;

    this.classes = classes;
    this.attributes = attributes;

    this.cpuTree = cpuTree;

    this.depth = depth;

    this.processInfo = processInfo;
  }

  public static void writeProperties(final Properties properties, final DataOutputStream out)
  {
    // The count comes first so a reader knows how many key/value pairs follow. Only the map's own
    // entries are counted and iterated, so Properties defaults are not written. A non-String key
    // or value fails the casts below with ClassCastException.
    DataIo.writeUnsigned(out, properties.size());
    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
      final String key = (String) entry.getKey();
      final String value = (String) entry.getValue();
      writeString(key, out);
      writeString(value, out);
    }
  }

  public static void writeDoubles(final double[] values, final DataOutputStream out)
  {
    try {
      // Each double is written as 8 bytes by DataOutputStream.writeDouble, so a 3-element array
      // becomes the count followed by 24 bytes.
      DataIo.writeUnsigned(out, values.length);
      for (double v : values) {
        out.writeDouble(v);
      }
    }
    catch (IOException ex) {
      throw sneakyThrow(ex);
    }
  }

  public static void writeStrings(final String[] strings, final DataOutputStream out)
  {
    DataIo.writeUnsigned(out, strings.length);
    for (String s : strings) {
      writeString(s, out);
    }
  }

  public static void writeHeap(final HeapInfo heap, final DataOutputStream out)
  {
    // Init and max go through writeSigned, while used and committed go through writeUnsigned. The
    // fixed order of these scalar fields is the record layout and must match the reader.
    DataIo.writeSigned(out, heap.heapMemory.getInit());
    DataIo.writeUnsigned(out, heap.heapMemory.getUsed());
    DataIo.writeUnsigned(out, heap.heapMemory.getCommitted());
    DataIo.writeSigned(out, heap.heapMemory.getMax());

    DataIo.writeSigned(out, heap.nonHeapMemory.getInit());
    DataIo.writeUnsigned(out, heap.nonHeapMemory.getUsed());
    DataIo.writeUnsigned(out, heap.nonHeapMemory.getCommitted());
    DataIo.writeSigned(out, heap.nonHeapMemory.getMax());

    DataIo.writeUnsigned(out, heap.loadedClassCount);
    DataIo.writeUnsigned(out, heap.threadCount);
    DataIo.writeUnsigned(out, heap.daemonThreadCount);
    DataIo.writeUnsigned(out, heap.peakThreadCount);

    DataIo.writeSigned(out, heap.totalStartedThreads);
    DataIo.writeSigned(out, heap.gcCount);
    DataIo.writeSigned(out, heap.gcTime);

    DataIo.writeSigned(out, heap.freeMemory);
    DataIo.writeSigned(out, heap.totalMemory);
    DataIo.writeSigned(out, heap.maxMemory);
    DataIo.writeSigned(out, heap.usedMemory);
    DataIo.writeSigned(out, heap.committedMemory);
    DataIo.writeUnsigned(out, heap.availableProcessors);

    // Each buffer pool record is its name, its count, its memoryUsed value (signed) and its
    // totalCapacity value (unsigned).
    DataIo.writeUnsigned(out, heap.bufferPools.size());

    for (final BufferPoolStats pool : heap.bufferPools) {

      writeString(pool.poolName, out);
      DataIo.writeUnsigned(out, pool.count);
      DataIo.writeSigned(out, pool.memoryUsed);
      DataIo.writeUnsigned(out, pool.totalCapacity);
    }

    DataIo.writeUnsigned(out, heap.gcStats.size());

    for (final GcStats gc : heap.gcStats) {

      writeString(gc.name, out);
      DataIo.writeSigned(out, gc.collectionCount);
      DataIo.writeSigned(out, gc.collectionTime);

      // Each collector's pool-name list carries its own count, nested inside that collector's
      // record.
      DataIo.writeUnsigned(out, gc.memoryPoolNames.size());

      for (final String poolName : gc.memoryPoolNames) {
        writeString(poolName, out);
      }
    }
  }

  public static void writeStackTable(final StringTable table, final DataOutputStream out)
  {
    final java.util.List strings = table.strings;
    
    // The string list and the signature list each carry their own count. The string list is always
    // written first.
    DataIo.writeUnsigned(out, strings.size());
    for (Iterator it = strings.iterator(); it.hasNext();) {
      final String s = (String) it.next();

      writeString(s, out);
    }

    DataIo.writeUnsigned(out, table.items.size());
    for (Iterator it = table.items.iterator(); it.hasNext();) {
      final MethodSignature sig = (MethodSignature) it.next();

      // A signature is written as integers only: classIndex, methodIndex, then a counted list of
      // paramIndices. An empty paramIndices array writes just a zero count.
      DataIo.writeUnsigned(out, sig.classIndex);
      DataIo.writeUnsigned(out, sig.methodIndex);

      DataIo.writeUnsigned(out, sig.paramIndices.length);
      for (int pi : sig.paramIndices) {
        DataIo.writeUnsigned(out, pi);
      }
    }

  }

  public static void writeThreads(final java.util.List threads, final DataOutputStream out)
  {
    try {
      DataIo.writeUnsigned(out, threads.size());
      Iterator it = threads.iterator();
      while (it.hasNext()) {
        // Every element must be a ProfileInfo, or the cast throws ClassCastException.
        final ProfileInfo ti = (ProfileInfo) it.next();

        writeString(ti.name, out);
        writeString(ti.version, out);
        writeString(ti.os, out);
        writeString(ti.arch, out);
        DataIo.writeUnsigned(out, ti.pid);
        // The flag tells whether the command line and its raw data follow
        if ((ti.commandLine != null) && (ti.data != null)) {
          out.writeBoolean(true);
          writeString(ti.commandLine, out);
          // The raw data bytes are written with no length before them, so their size is not
          // recorded in the stream.
          out.write(ti.data);
        }
        else {
          out.writeBoolean(false);
        }
        
        // Tags come last in each thread record, after the optional command-line block.
        DataIo.writeUnsigned(out, ti.tags.size());
        for (String tag : ti.tags) {
          writeString(tag, out);
        }
      }
    }
    catch (IOException ex) {
      throw sneakyThrow(ex);
    }
  }

  public static void writeClasses(final java.util.List classes, final DataOutputStream out)
  {
    DataIo.writeUnsigned(out, classes.size());
    for (Iterator it = classes.iterator(); it.hasNext();) {
      // Each entry is its label followed by a counted list of key, value and description triples.
      final StackInfo ci = (StackInfo) it.next();
      writeString(ci.label, out);
      DataIo.writeUnsigned(out, ci.children.size());
      for (final KeyValueInfo kvi : ci.children) {

        writeString(kvi.key, out);
        writeString(kvi.value, out);
        writeString(kvi.description, out);
      }
    }
  }

  public static void writeAttributes(final Map attributes, final DataOutputStream out)
  {
    DataIo.writeUnsigned(out, attributes.size());
    for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
      final Map.Entry e = (Map.Entry) it.next();

      final String key = (String) e.getKey();
      final String value = (String) e.getValue();

      writeString(key, out);
      writeString(value, out);
    }
  }

  public static void writeCpuTree(final SampleList cpuTree, final DataOutputStream out)
  {
    // Each thread record is its id, its name, its counted sample groups, then the thread-level
    // ranges and stats, each list with its own count.
    DataIo.writeUnsigned(out, cpuTree.entries.size());
    for (Iterator it = cpuTree.entries.iterator(); it.hasNext();) {
      final ThreadInfo2 thread = (ThreadInfo2) it.next();

      DataIo.writeSigned(out, thread.threadId);
      writeString(thread.threadName, out);

      DataIo.writeUnsigned(out, thread.samples.size());
      for (Iterator samples = thread.samples.iterator(); samples.hasNext();) {
        final ProfileData threadSamples = (ProfileData) samples.next();

        // Inside a sample group the order is: sampleCount, maxDepth, the counted ranges, then the
        // counted stats.
        DataIo.writeSigned(out, threadSamples.sampleCount);
        DataIo.writeSigned(out, threadSamples.maxDepth);

        DataIo.writeUnsigned(out, threadSamples.ranges.length);
        for (final SampleRange fr : threadSamples.ranges) {
          writeRange(fr, out);
        }

        DataIo.writeUnsigned(out, threadSamples.stats.length);
        for (SampleStats ls : threadSamples.stats) {
          writeStats(ls, out);
        }
      }

      DataIo.writeUnsigned(out, thread.ranges.size());
      // Thread-level ranges and stats are read by index with get(i), whereas the per-group arrays
      // use for-each; both produce the same count-then-items layout.
      for (int i = 0; i < thread.ranges.size(); i++) {
        final SampleRange fr = thread.ranges.get(i);

        writeRange(fr, out);
      }

      DataIo.writeUnsigned(out, thread.stats.size());
      for (int i = 0; i < thread.stats.size(); i++) {
        final SampleStats ls = thread.stats.get(i);

        writeStats(ls, out);
      }
    }
  }

  private static void writeRange(final SampleRange fr, final DataOutputStream out)
  {
    try {
      // Begin, end and lower are signed, upper is unsigned, and inclusive takes one byte from
      // writeBoolean.
      DataIo.writeSigned(out, fr.begin);
      DataIo.writeSigned(out, fr.end);
      DataIo.writeSigned(out, fr.lower);
      DataIo.writeUnsigned(out, fr.upper);
      out.writeBoolean(fr.inclusive);
    }
    catch (IOException ex) {
      throw sneakyThrow(ex);
    }
  }

  private static void writeStats(final SampleStats ls, final DataOutputStream out)
  {
    try {
      // The three doubles take 8 bytes each, followed by the sample count and a one-byte complete
      // flag.
      out.writeDouble(ls.average);
      out.writeDouble(ls.minimum);
      out.writeDouble(ls.maximum);

      DataIo.writeUnsigned(out, ls.sampleCount);

      out.writeBoolean(ls.complete);
    }
    catch (IOException ex) {
      throw sneakyThrow(ex);
    }
  }

  public static void writeString(final String string, final DataOutputStream out)
  {
    try {
      // The prefix is the UTF-8 byte length, not the character count: "é" is one char but two
      // bytes, so 2 is written. A null string throws NullPointerException here, which is why
      // writeThreads checks commandLine before writing it.
      final byte[] bytes = string.getBytes("UTF-8");
      DataIo.writeUnsigned(out, bytes.length);
      out.write(bytes);
    }
    catch (IOException ex) {
      throw sneakyThrow(ex);
    }
  }

  // Rethrows a checked exception unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
  {
    // The cast to T is erased at runtime, so the original exception propagates without wrapping.
    // The method never returns normally. Its RuntimeException return type lets callers write throw
    // sneakyThrow(ex), so the compiler sees that path end.
    throw (T) thrown;
  }
}
