package app.callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// A ByteArrayOutputStream whose buffers are taken from and returned to a pool.
public final class PooledByteArrayStream extends ByteArrayOutputStream {
    public final ByteArrayPool pool;

    public PooledByteArrayStream(ByteArrayPool byteArrayPool, int size) {
        this.pool = byteArrayPool;

        // Start with a buffer of at least 256 bytes.
        this.buf = byteArrayPool.acquire(Math.max(size, 256));
    }

    /**
     * Grows the buffer before each write; for example, count 200 and len 100 on a 256-byte buffer
     * requests 600 bytes.
     */
    public final void ensureCapacity(int len) {
        if (this.count + len <= this.buf.length) return;

        // Get a new buffer twice as big as the needed size and copy the data over.
        byte[] newBuf = this.pool.acquire((this.count + len) * 2);
        System.arraycopy(this.buf, 0, newBuf, 0, this.count);

        // Return the old buffer to the pool.
        this.pool.release(this.buf);
        this.buf = newBuf;
    }

    @Override
    public final void close() throws IOException {
        // buf is set to null so that finalize later passes null rather than releasing this array a
        // second time.
        this.pool.release(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public final void finalize() {
        this.pool.release(this.buf);
    }

    @Override
    public final synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public final synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
