/*
 * Turns cache keys into hex strings of their message digest, giving names made only of hex
 * characters. Results are memoised in an LruCache with limit 1000, and digest objects come from an
 * ObjectPool so one is reused rather than created per call.
 */
package cache;

import util.HexChars;
import util.LruCache;

import pool.ObjectPool;
import pool.PoolFactory;

import app.media.CallbackDispatcher;

import image.CacheKey;

/**
 * 安全键值生成器，缓存键与安全键值的对应关系。
 */
public final class SafeKeyGenerator {
    public final LruCache cache = new LruCache(1000L);
    public final ObjectPool digestPool =
            PoolFactory.create(10, new CallbackDispatcher(4, this));

    /**
     * 计算键的摘要并转为十六进制字符串，作为安全键值返回。
     * 键值先尝试从缓存中获取，获取不到则创建。
     */
    public String getSafeKey(CacheKey key) {
        String safeKey;
        // The cache is shared across threads, so every read and write locks on it.
        synchronized (cache) {
            safeKey = (String) cache.get(key);
        }
        if (safeKey == null) {
            Object res = digestPool.acquire();
            com.bumptech.glide.HttpHelper.checkNotNull(res);
            DigestHolder holder = (DigestHolder) res;
            try {
                // 把键写入到摘要生成器中。
                key.updateDigest(holder.digest);
                // 计算摘要，转成十六进制字符串作为安全的键值。
                byte[] bytes = holder.digest.digest();
                // BUFFER and DIGITS are shared statics, so the whole encoding holds the buffer's
                // lock.
                synchronized (HexChars.BUFFER) {
                    for (int i = 0, j = 0; i < bytes.length; i++) {
                        // Each byte yields two characters, high nibble first: byte -89 masks to
                        // 167, giving DIGITS[10] then DIGITS[7].
                        int b = bytes[i] & 0xFF; // byte转int：取后8位。
                        HexChars.BUFFER[j++] = HexChars.DIGITS[b >>> 4];
                        HexChars.BUFFER[j++] = HexChars.DIGITS[b & 0x0F];
                    }
                    safeKey = new String(HexChars.BUFFER);
                }
            } finally {
                // Released in finally so the holder returns to the pool even if hashing throws;
                // digest() has already reset the MessageDigest for the next user.
                digestPool.release(holder); // 回收。
            }
        }

        synchronized (cache) {
            cache.put(key, safeKey);
        }
        return safeKey;
    }
}
