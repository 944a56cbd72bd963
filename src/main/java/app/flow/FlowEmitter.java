/*
 * Declares one emit operation that takes a value and a Continuation and returns an Object.
 */
package app.flow;

import app.coroutines.Continuation;

public interface FlowEmitter {
    Object emit(Object value, Continuation continuation);
}
