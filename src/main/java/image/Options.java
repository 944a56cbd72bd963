/*
 * Maps options to chosen values and feeds them, in map order, into the disk cache key digest.
 * Lookups fall back to each option's default, and equality and hashing follow the map's contents.
 */
package image;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements CacheKey {

  public final CachedHashCodeArrayMap<Option, Object> values =
      new CachedHashCodeArrayMap<>();

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option option = values.keyAt(i);
      Object value = values.valueAt(i);

      CacheKeyUpdater updater = option.updater;

      // Encoded once with CHARSET and cached on the option for later digests.
      if (option.keyBytes == null) {
        option.keyBytes = option.key.getBytes(CHARSET);
      }

      updater.update(option.keyBytes, value, messageDigest);
    }
  }

  public Object get(Option option) {
    // containsKey is checked first, so a stored null is returned instead of the default.
    return values.containsKey(option) ? values.get(option) : option.defaultValue;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
