package image;

import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser$Reader$EndOfFileException;

import java.io.IOException;
import java.io.InputStream;

import reader.Reader;

/**
 * A {@link Reader} implementation that reads data from an InputStream.
 */
public final class StreamReader implements Reader {
  public final InputStream is;

  public StreamReader(InputStream is) {
    this.is = is;
  }

  @Override
  public int getUint16() throws IOException {
    // Bytes are read high first, because Java evaluates the left operand first. For example, 0x12
    // then 0x34 gives 0x1234. The end of the stream on either byte throws.
    return (getUint8() << 8) | getUint8();
  }

  @Override
  public int read(byte[] buffer, int byteCount) throws IOException {
    int read = 0;
    int toRead = byteCount;
    int readResult = 0;
    // Loops because InputStream.read may return fewer bytes than asked for. It stops once
    // byteCount bytes are read or the stream ends.
    while (read < byteCount && (readResult = is.read(buffer, read, toRead)) != -1) {
      read += readResult;
      toRead -= readResult;
    }
    // Throws only when the stream ended before any byte was read. A partial read returns its short
    // count, and byteCount 0 returns 0.
    if (read == 0 && readResult == -1) {
      throw new DefaultImageHeaderParser$Reader$EndOfFileException();
    }
    return read;
  }

  @Override
  public short getUint8() throws IOException {
    final int byteValue = is.read();
    if (byteValue == -1) {
      throw new DefaultImageHeaderParser$Reader$EndOfFileException();
    }
    // read() gives 0 to 255 here, so the short never goes negative.
    return (short) byteValue;
  }

  /**
   * Skips up to {@code total} bytes and returns the number skipped; where the stream's own skip
   * makes no progress, single bytes are read instead.
   */
  @Override
  public long skip(long total) throws IOException {
    // A negative request skips nothing.
    if (total < 0) {
      return 0;
    }

    long toSkip = total;
    while (toSkip > 0) {
      long skipped = is.skip(toSkip);
      if (skipped > 0) {
        toSkip -= skipped;
      } else {
        // Skip has failed so manually read the data from the stream to skip it.
        int testEofByte = is.read();
        if (testEofByte == -1) {
          break; // EOF
        } else {
          toSkip--;
        }
      }
    }

    return total - toSkip;
  }
}
