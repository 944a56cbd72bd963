/*
 * Declares one collect operation that takes a FlowEmitter and a Continuation and returns an
 * Object.
 */
package app.flow;

import app.coroutines.Continuation;

public interface FlowCollector {
    Object collect(FlowEmitter emitter, Continuation continuation);
}
