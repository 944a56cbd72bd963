package image;

import com.bumptech.glide.load.EncodeStrategy;

/**
 * A {@link FileEncoder} that also reports the {@link EncodeStrategy} to use.
 */
public interface ResourceEncoder extends FileEncoder {
  /**
   * Returns the {@link EncodeStrategy} for the given options.
   */
  EncodeStrategy getEncodeStrategy(Options options);
}
