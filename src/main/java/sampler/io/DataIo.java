package sampler.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Compact number encoding and compression for the snapshot and profile writers.
 * <p>
 * An unsigned value is written in 7-bit groups, lowest group first (LEB128): every byte but the last
 * has the high bit set. 0 to 127 take one byte, 128 is {@code 80 01}, and a value read as unsigned
 * 64 bits takes at most ten bytes, so a negative long given to the unsigned writer takes ten.
 * <p>
 * A signed value is zig-zag mapped first (0, -1, 1, -2, 2 become 0, 1, 2, 3, 4) and then written as
 * unsigned, so small values of either sign stay short: -1 is {@code 01}, 64 is {@code 80 01}.
 * <p>
 * Neither writer declares IOException; one from the stream leaves them unchanged but unchecked.
 */
public final class DataIo
{
    /**
     * The whole input as one zlib stream (header, deflate data, Adler-32), as
     * {@link java.util.zip.Inflater} reads it back.
     */
    public static ByteArrayOutputStream compress(final byte[] data) {
        // Only a starting capacity; the stream grows as the output needs.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
        final Deflater deflater = new Deflater();
        try {
            deflater.setInput(data);
            // Without finish() the deflater keeps waiting for more input, finished() never turns
            // true and the loop never ends.
            deflater.finish();
            final byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
        }
        finally {
            // Frees the deflater's native memory even when writing fails.
            deflater.end();
        }
        return out;
    }
    
    public static void writeUnsigned(final DataOutputStream out, long value) {
        try {
            // Loops while more than seven bits remain. For example, 300 is written as AC 02: the
            // low seven bits 0x2C with the high bit set, then 300 >>> 7 = 2.
            while ((value & ~0x7FL) != 0L) {
                out.write((int)(value & 0x7F) | 0x80);
                // The unsigned shift brings a negative value to zero within ten bytes.
                value >>>= 7;
            }
            out.write((int)value);
        }
        catch (IOException ex) {
            throw DataIo.<RuntimeException>sneakyThrow(ex);
        }
    }
    
    public static void writeSigned(final DataOutputStream out, final long value) {
        // The arithmetic shift spreads the sign over all bits, so negative values flip to odd ones.
        writeUnsigned(out, (value << 1) ^ (value >> 63));
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked, so the IOException leaves as it is, without wrapping.
        throw (T)thrown;
    }
}
