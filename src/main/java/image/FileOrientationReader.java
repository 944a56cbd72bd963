/*
 * Reads an image's orientation by opening a stream over the source's file descriptor and passing
 * it, with the buffer pool, to the given header parser.
 */
package image;

import java.io.FileInputStream;
import java.io.IOException;

import pool.BufferPool;

public final class FileOrientationReader implements OrientationReader {

  public final com.bumptech.glide.load.data.n_2 source;
  public final BufferPool arrayPool;

  public FileOrientationReader(com.bumptech.glide.load.data.n_2 source, BufferPool byteArrayPool) {
    this.source = source;
    this.arrayPool = byteArrayPool;
  }

  @Override
  public int read(ImageHeaderParser imageHeaderParser) throws IOException {
    int orientation;
    com.bumptech.glide.load.resource.bitmap.a_2 reader = null;
    try {
      reader =
          new com.bumptech.glide.load.resource.bitmap.a_2(
              new FileInputStream(source.a().getFileDescriptor()), arrayPool);
      orientation = imageHeaderParser.getOrientation(reader, arrayPool);
    } finally {
      // reader is null here only if opening the stream or building the reader threw; this block
      // runs whether or not parsing fails.
      if (reader != null) {
        reader.b();
      }
      source.a();
    }
    return orientation;
  }
}
