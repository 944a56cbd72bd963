/*
 * Set-like context of keyed elements that can be folded over, queried by key, reduced by removing
 * a key and combined with another context.
 */
package app.coroutines;

import app.function.Operation;

public interface CoroutineContext {

    public Object fold(Object initial, Operation operation);

    public ContextElement get(Key key);

    public CoroutineContext minusKey(Key key);

    public CoroutineContext plus(CoroutineContext context);

}
