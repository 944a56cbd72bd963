/*
 * Holds the cache directory and a fixed size limit; subclasses choose only the directory, since
 * every instance gets the same limit.
 */
package cache;

/**
 * 磁盘缓存的配置类，抽象基类。
 */
public abstract class DiskCacheConfig {
    public final InternalCacheDirectory cacheDirectory;

    public final long maxSize;

    public DiskCacheConfig(InternalCacheDirectory cacheDirectory) {
        maxSize = 262144000L; // 250 * 1024 * 1024
        this.cacheDirectory = cacheDirectory;
    }
}
