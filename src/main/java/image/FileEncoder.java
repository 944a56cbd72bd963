package image;

import java.io.File;

/**
 * Writes data to a File.
 */
public interface FileEncoder {
  /**
   * Writes the given data to the given File.
   *
   * @param data The data to write.
   * @param file The File to write the data to.
   * @param options The set of configuration options.
   */
  boolean encode(Object data, File file, Options options);
}
