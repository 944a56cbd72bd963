package image;

import java.security.MessageDigest;

/**
 * Adds an option's key bytes and value to a cache key digest.
 */
public interface CacheKeyUpdater {
  /**
   * keyData holds the option key's encoded bytes, and value is the value stored for that option.
   */
  void update(byte[] keyData, Object value, MessageDigest messageDigest);
}
