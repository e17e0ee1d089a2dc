/*
 * Reads bytes straight from a ByteBuffer by advancing the buffer's own position, so the stream
 * shares its cursor with anything else holding the buffer.
 */
package sampler.dump;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Simple {@code InputStream} reading from a ByteBuffer.
 */
public final class ByteBufferInputStream extends InputStream {

	private final ByteBuffer buf;

	
	public ByteBufferInputStream(ByteBuffer buf) {
		this.buf = buf;
	}

	@Override public final int read() {
		if (!buf.hasRemaining()) return -1;
		// Masking turns a negative byte such as -1 into 255, keeping -1 free as the end-of-stream
		// marker.
		return buf.get() & 0xFF;
	}

	@Override public final int read(byte[] b, int off, int len) {
		if (!buf.hasRemaining()) return -1;
		int bytesToRead = Math.min(len, buf.remaining());
		buf.get(b, off, bytesToRead);
		return bytesToRead;
	}

	@Override public final long skip(long n) {
		long byteCount = Math.min(n, buf.remaining());
		buf.position((int)(buf.position() + byteCount));
		return byteCount;
	}

	@Override public final int available() {
		return buf.remaining();
	}

}
