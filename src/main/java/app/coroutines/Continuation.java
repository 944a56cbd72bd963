/*
 * Callback that owns a context and is resumed with a single result object.
 */
package app.coroutines;

public interface Continuation {

    public CoroutineContext getContext();

    public void resumeWith(Object result);

}
