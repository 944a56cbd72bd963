/*
 * Names the cache folder, always image_manager_disk_cache, together with the Context it was
 * created with.
 */
package cache;

import android.content.Context;

/**
 * 内部缓存文件目录。
 */
public final class InternalCacheDirectory {
    public final Context context;
    public final String directoryName;

    public InternalCacheDirectory(Context context) {
        this.context = context;
        directoryName = "image_manager_disk_cache";
    }
}
