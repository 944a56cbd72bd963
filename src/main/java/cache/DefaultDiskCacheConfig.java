/*
 * Disk cache settings that use an InternalCacheDirectory named image_manager_disk_cache with the
 * base size limit.
 */
package cache;

import android.content.Context;

/**
 * 默认的磁盘缓存配置类。
 */
public final class DefaultDiskCacheConfig extends DiskCacheConfig {
    public DefaultDiskCacheConfig(Context context) {
        super(new InternalCacheDirectory(context));
    }
}
