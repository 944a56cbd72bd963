/*
 * Base for a context element that is itself a one-element context, identified by the key it is
 * given at construction. fold applies the operation once, to the initial value and this element.
 * get, minusKey and plus hand this element, together with the key or the other context, to static
 * helpers.
 */
package app.coroutines;

import app.function.Operation;

public abstract class AbstractContextElement implements ContextElement {

    /**
     * Fixed for the life of the element and returned unchanged by getKey.
     */
    private final Key key;

    public AbstractContextElement(Key key) {
        this.key = key;
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        com.bumptech.glide.d.g(operation, "operation");
        return operation.invoke(initial, this);
    }

    @Override
    public ContextElement get(Key key) {
        return (ContextElement) com.bumptech.glide.f.g(this, key);
    }

    @Override
    public Key getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return com.bumptech.glide.f.l(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        com.bumptech.glide.d.g(context, "context");
        return kotlin.coroutines.a_2.a(this, context);
    }

}
