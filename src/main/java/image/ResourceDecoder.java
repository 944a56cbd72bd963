package image;

import java.io.IOException;

import app.collect.RecyclableBitmap;

/**
 * An interface for decoding resources.
 */
public interface ResourceDecoder {
  /** Returns {@code true} if this decoder is capable of decoding the given source. */
  boolean handles(Object byteBuffer, Options options) throws IOException;

  /**
   * Decodes a resource from the source.
   */
  RecyclableBitmap decode(
      Object source, int width, int height, Options options) throws IOException;
}
