/*
 * Context element that can wrap a continuation and later release the wrapped one. It also exposes
 * the interface constant defaultValue, which initDefaultValue sets to 0.
 */
package app.coroutines;

public interface ContinuationInterceptor extends ContextElement {

    public static int defaultValue = initDefaultValue();

    static int initDefaultValue() {
        return 0;
    }

    public Continuation interceptContinuation(Continuation continuation);

    public void releaseInterceptedContinuation(Continuation continuation);

}
