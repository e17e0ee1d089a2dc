/*
 * Checks DataIo's variable-length integers against exact byte arrays and through decode, which
 * reads them back. Each byte carries 7 bits, low group first, with the high bit set on every byte
 * but the last. Signed values are first mapped to unsigned so small magnitudes stay short. Also
 * checks that stream errors pass through and that compress yields a zlib stream.
 */
package sampler.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.Inflater;

import org.junit.Test;

public class DataIoTest
{
    private static byte[] write(final long value, final boolean signed) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        if (signed) {
            DataIo.writeSigned(out, value);
        }
        else {
            DataIo.writeUnsigned(out, value);
        }
        return bytes.toByteArray();
    }
    
    /** Reads the 7-bit groups back; checks that only the last byte lacks the high bit. */
    private static long decode(final byte[] bytes, final boolean signed) {
        long value = 0L;
        for (int i = 0; i < bytes.length; ++i) {
            assertEquals("continuation bit of byte " + i, i < bytes.length - 1, (bytes[i] & 0x80) != 0);
            // Group i holds bits 7i to 7i+6 of the value.
            value |= (bytes[i] & 0x7FL) << (7 * i);
        }
        // Undoes the signed mapping: even codes are non-negative and odd codes negative, so 2
        // gives 1, 1 gives -1, and 127 gives -64.
        return signed ? (value >>> 1) ^ -(value & 1L) : value;
    }
    
    private static byte[] b(final int... values) {
        final byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; ++i) {
            bytes[i] = (byte)values[i];
        }
        return bytes;
    }
    
    @Test
    public void unsignedBytes() {
        assertArrayEquals(b(0), write(0L, false));
        assertArrayEquals(b(0x7F), write(127L, false));
        assertArrayEquals(b(0x80, 0x01), write(128L, false));
        // 300 is 0b100101100: the low group 0x2C with the high bit makes 0xAC, then 300 >> 7 = 2.
        assertArrayEquals(b(0xAC, 0x02), write(300L, false));
        // 63 significant bits need 9 groups of 7.
        assertEquals(9, write(Long.MAX_VALUE, false).length);
        // A negative long is taken as 64 unsigned bits.
        assertEquals(10, write(-1L, false).length);
        for (final long v : new long[] { 0L, 1L, 127L, 128L, 16383L, 16384L, Integer.MAX_VALUE, Long.MAX_VALUE, -1L, Long.MIN_VALUE }) {
            assertEquals(v, decode(write(v, false), false));
        }
    }
    
    @Test
    public void signedBytes() {
        assertArrayEquals(b(0), write(0L, true));
        assertArrayEquals(b(1), write(-1L, true));
        assertArrayEquals(b(2), write(1L, true));
        assertArrayEquals(b(0x7F), write(-64L, true));
        assertArrayEquals(b(0x80, 0x01), write(64L, true));
        // Both extremes map to the top of the 64-bit unsigned range, so they need 10 bytes.
        assertEquals(10, write(Long.MIN_VALUE, true).length);
        assertEquals(10, write(Long.MAX_VALUE, true).length);
        for (final long v : new long[] { 0L, -1L, 63L, -64L, 64L, -65L, Integer.MIN_VALUE, Long.MAX_VALUE, Long.MIN_VALUE, Long.MIN_VALUE + 1 }) {
            assertEquals(v, decode(write(v, true), true));
        }
    }
    
    /**
     * The test declares no checked exception, so writeUnsigned declares none either, yet the
     * IOException must reach JUnit as itself, not wrapped.
     */
    @Test(expected = IOException.class)
    public void streamFailureEscapesUnchanged() {
        DataIo.writeUnsigned(new DataOutputStream(new OutputStream() {
            @Override
            public void write(final int b) throws IOException {
                throw new IOException("disk full");
            }
        }), 5L);
    }
    
    @Test
    public void compressRoundTrip() throws Exception {
        final byte[] data = new byte[100000];
        for (int i = 0; i < data.length; ++i) {
            // A mostly repeating pattern that deflate must shrink below a tenth of its size.
            data[i] = (byte)(i % 251 ^ i / 1000);
        }
        final byte[] compressed = DataIo.compress(data).toByteArray();
        assertTrue(compressed.length < data.length / 10);
        // 0x78 is the zlib header byte for deflate with a 32 KiB window.
        assertEquals(0x78, compressed[0] & 0xFF);
        final Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        // One byte spare, so inflating exactly data.length bytes shows the stream holds no more.
        final byte[] back = new byte[data.length + 1];
        assertEquals(data.length, inflater.inflate(back));
        assertTrue(inflater.finished());
        inflater.end();
        assertArrayEquals(data, Arrays.copyOf(back, data.length));
    }
}
