/*
 * Yields an image's orientation from its source using the given header parser.
 */
package image;

import java.io.IOException;

public interface OrientationReader {
  int read(ImageHeaderParser parser) throws IOException;
}
