/*
 * Pairs a MessageDigest with its own DigestWrapper so a pool can hand out and take back both
 * together; SafeKeyGenerator borrows one per key hash and returns it after use.
 */
package cache;

import java.security.MessageDigest;

import pool.DigestWrapper;
import pool.Hasher;

/**
 * 可复用的摘要生成对象。
 */
public final class DigestHolder implements Hasher {
    public final MessageDigest digest;
    public final DigestWrapper digestState = new DigestWrapper();

    public DigestHolder(MessageDigest digest) {
        this.digest = digest;
    }

    @Override
    public DigestWrapper getDigestState() {
        return digestState;
    }
}
