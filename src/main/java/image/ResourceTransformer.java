package image;

import app.collect.RecyclableBitmap;

/**
 * Transforms a {@link RecyclableBitmap} to the given dimensions.
 */

public interface ResourceTransformer extends CacheKey {
  /**
   * Returns the transformed resource.
   *
   * @param transformed The resource to be transformed
   * @param outWidth The target width
   * @param outHeight The target height
   */
  RecyclableBitmap transform(
      com.bumptech.glide.h_2 pool, RecyclableBitmap transformed, int outWidth,
      int outHeight);
}
