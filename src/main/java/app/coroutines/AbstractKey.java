/*
 * Key base that keeps a safe-cast selector and resolves the root key of any chain of keys built on
 * one another.
 */
package app.coroutines;

import app.function.Selector;

public abstract class AbstractKey implements Key {

    public final Selector safeCast;
    public final Key topKey;

    public AbstractKey(Key baseKey, Selector safeCast) {
        com.bumptech.glide.d.g(baseKey, "baseKey");
        com.bumptech.glide.d.g(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Collapses chains: with a plain key A, a key B built on A and a key C built on B, both
        // B.topKey and C.topKey are A.
        this.topKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).topKey : baseKey;
    }

}
