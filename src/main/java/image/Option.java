/*
 * Names a setting by a non-empty string key, with a default value and a cache-key updater.
 * Equality and hashing use the key alone, so two options with the same key but different defaults
 * are equal.
 */
package image;

import android.text.TextUtils;

import cachekey.EmptyCacheKeyUpdater;

public final class Option {
  public final String key;
  public final Object defaultValue;
  public final CacheKeyUpdater updater;

  /**
   * Filled lazily with the key's bytes by Options.updateDiskCacheKey and reused on later calls.
   */
  public volatile byte[] keyBytes;

  public static Option of(Object defaultValue, String key) {
    return new Option(key, defaultValue, emptyUpdater);
  }

  public static final EmptyCacheKeyUpdater emptyUpdater = new EmptyCacheKeyUpdater();

  public Option(
      String key,
      Object defaultValue,
      CacheKeyUpdater updater) {
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }
    this.key = key;
    this.defaultValue = defaultValue;
    this.updater = updater;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option other = (Option) o;
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + key + '\'' + '}';
  }
}
