/*
 * An LruCache with two modes fixed by the constructor: type 0 weighs entries by bitmap size and
 * passes evicted bitmaps to a listener, while type 1 counts each entry as 1 under a limit of 500
 * and returns evicted keys to a shared queue for reuse.
 */
package cache;

import java.util.ArrayDeque;

import app.collect.RecyclableBitmap;

import app.media.CallbackDispatcher;

import image.CacheKey;

import resource.ResourceQueueItem;

import util.LruCache;

/**
 * LruCache 的子类，按类型计算条目大小并处理被移除的条目。
 */
public final class SizeAwareLruCache extends LruCache {
    public final int type;
    /**
     * Read as an EvictionListener in type 0; the type-1 constructor stores its dispatcher here.
     */
    public Object listener;

    public SizeAwareLruCache(long maxSize) {
        super(maxSize);
        type = 0;
    }

    public SizeAwareLruCache(CallbackDispatcher dispatcher) {
        super(500L);
        type = 1;
        listener = dispatcher;
    }

    @Override
    public int sizeOf(Object value) {
        switch (type) {
            case 0:
                RecyclableBitmap recyclable = (RecyclableBitmap)value;
                // A null value still counts as 1, so every entry adds to the total.
                if (recyclable != null)
                    return recyclable.getSize();
                else
                    return 1;
            default:
                return 1;
        }
    }

    @Override
    public void onItemEvicted(Object key, Object value) {
        switch (type) {
            case 0:
                CacheKey cacheKey = (CacheKey)key;
                RecyclableBitmap bmp = (RecyclableBitmap)value;
                EvictionListener evictionListener = (EvictionListener)listener;
                // Evicted bitmaps go to the listener with the flag true; with no listener or a
                // null bitmap nothing is done.
                if (evictionListener != null && bmp != null) {
                    ((com.bumptech.glide.load.engine.b) evictionListener).e.a(bmp, true);
                }
                break;
            default:
                ResourceQueueItem item = (ResourceQueueItem)key;
                ArrayDeque queue = ResourceQueueItem.QUEUE;
                // The queue is a shared static, so offers lock on it.
                synchronized (queue) {
                    queue.offer(item); // 放回队列。
                }
                break;
        }
    }
}
