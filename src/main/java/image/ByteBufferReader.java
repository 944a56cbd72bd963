/*
 * Reads big-endian unsigned values and raw bytes from a ByteBuffer, advancing its position as it
 * goes. The constructor taking a ByteBuffer and an int ignores the int and keeps the buffer's byte
 * order, while the other two set big-endian order.
 */
package image;

import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser$Reader$EndOfFileException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import reader.Reader;

/**
 * A {@link Reader} implementation that operates on a {@link java.nio.ByteBuffer}.
 */
public final class ByteBufferReader implements Reader, com.bumptech.glide.load.data.g {

  public final ByteBuffer buffer;

  public ByteBufferReader(ByteBuffer buffer, int kind) {
    this.buffer = buffer;
  }

  public ByteBufferReader(byte[] data, int limit) {
    this.buffer = (ByteBuffer) ((Buffer) ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN)).limit(limit);
  }

  public ByteBufferReader(ByteBuffer buffer) {
    this.buffer = buffer;
    buffer.order(ByteOrder.BIG_ENDIAN);
  }

  @Override
  public int getUint16() throws DefaultImageHeaderParser$Reader$EndOfFileException {
    // The first byte read is the high byte, so 0x12 then 0x34 gives 0x1234; running out of data
    // throws from getUint8.
    return (getUint8() << 8) | getUint8();
  }

  @Override
  public int read(byte[] dest, int byteCount) {
    int toRead = Math.min(byteCount, buffer.remaining());
    if (toRead == 0) {
      // Returns -1 rather than 0 when no bytes remain or byteCount is 0.
      return -1;
    }
    buffer.get(dest, 0 /*offset*/, toRead);
    return toRead;
  }

  @Override
  public short getUint8() throws DefaultImageHeaderParser$Reader$EndOfFileException {
    if (buffer.remaining() < 1) {
      throw new DefaultImageHeaderParser$Reader$EndOfFileException();
    }
    return (short) (buffer.get() & 0xFF);
  }

  /**
   * Advances the position by up to {@code total} bytes and returns the number skipped.
   */
  @Override
  public long skip(long total) {
    // Clamped to what remains, so with 10 bytes left a skip of 100 moves 10 and returns 10.
    int toSkip = (int) Math.min(buffer.remaining(), total);
    ((Buffer) buffer).position(buffer.position() + toSkip);
    return toSkip;
  }

  public short getInt16(int offset) {
    short byteOne = -1;
    if (buffer.remaining() - offset >= 2) {
      // An absolute read that leaves the position unchanged; -1 also comes back when the check
      // fails.
      byteOne = buffer.getShort(offset);
    }
    return byteOne;
  }

  @Override
  public void b() {
    // Do nothing.
  }

  @Override
  public Object c() {
    ((Buffer) buffer).position(0);
    return buffer;
  }
}
