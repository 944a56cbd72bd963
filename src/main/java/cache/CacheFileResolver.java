/*
 * Maps a cache key to its file and writes a keyed entry through a ResourceCallback.
 */
package cache;

import app.collect.ResourceCallback;
import image.CacheKey;

import java.io.File;

public interface CacheFileResolver {
    File getCacheFile(CacheKey key);

    void writeToFile(
            CacheKey fileKey,
            ResourceCallback callback);
}
