package image;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import pool.BufferPool;

/** Reads metadata from image headers. */
public interface ImageHeaderParser {

  /**
   * Returns the orientation stored in the image header.
   *
   * @param arrayPool A pool to use while reading.
   * @throws IOException Thrown if reading the image data fails.
   */

  int getOrientation(ByteBuffer byteBuffer, BufferPool arrayPool) throws IOException;
  /**
   * Returns the image type read from the header held in the buffer, and throws IOException if
   * reading fails.
   */
  ImageHeaderParser$ImageType getType(ByteBuffer byteBuffer) throws IOException;

  /**
   * Returns the orientation stored in the image header read from the given stream.
   *
   * @param is An {@link InputStream} to access the image data.
   * @param byteArrayPool A pool to use while reading.
   */
  int getOrientation(InputStream is, BufferPool byteArrayPool) throws IOException;

  /**
   * Returns the {@link ImageHeaderParser$ImageType} for the image data in the {@link InputStream}.
   *
   * @param inputStream An {@link InputStream} containing some or all of an image.
   */
  ImageHeaderParser$ImageType getType(InputStream inputStream) throws IOException;
}
