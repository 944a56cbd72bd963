/*
 * A coroutine context entry that can report the key under which it is stored.
 */
package app.coroutines;

public interface ContextElement extends CoroutineContext {

    public Key getKey();

}
